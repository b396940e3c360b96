/*
 * Wraps a bleService in blocking calls that find and connect to an OBU over Bluetooth LE, read its
 * info, authenticate, exchange APDUs, set its light, read its pre-authorisation state and open an
 * upgrade channel. All state lives in static SLVariables fields, so every instance shares one
 * service, one callback and one set of results. Each request method first resets its state_ flag
 * and puts a fresh semaphore in SLVariables. It then sends through the service, calls tryAcquire
 * with a timeout, clears the semaphore, and reads the flags and result codes left in SLVariables.
 * Most methods return int codes where 0 is success, 1 means no service, and values above 3 carry a
 * device code plus 3.
 */
package landetix.etc.obu.showlinxobu;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * LandeTix OBU设备连接SDK
 */
public class LandeTixOBU {

    /**
     * Fixed version string; only getSDKVersion reads it.
     */
    private String m_SDK_Version = "V1.0.20170831";
    private Context m_context = null;


    /**
     * Milliseconds passed to tryAcquire in ContBle only; SetTimeOut can change it for this
     * instance.
     */
    private int m_connect_timeout = 8000;
    /**
     * Milliseconds passed to tryAcquire by every other request method.
     */
    private int m_getinfo_timeout = 5000;

    public LandeTixOBU(Context context) {
        m_context = context;
        // Replaces the shared service, so creating a second LandeTixOBU swaps the service used by
        // all instances.
        SLVariables.mService = new bleService(context);
        // Setting 100 makes the next GetActState query the device instead of returning a cached
        // value.
        SLVariables.state_act = 100;
    }

    /**
     * @param devid (输入参数) 设备id
     * @param bleinfo (返回参数) 返回搜索到的mac地址、蓝牙id、蓝牙名称
     * @return 0 : 申请连接成功
     * 1 : 蓝牙服务未初始化
     * 2 : 搜索失败
     * 存入bleinfo的参数里:
     * mac     //返回搜索到的blemac地址
     * bleid   //返回搜索到的ble的id
     * blename //返回搜索到的ble的名称
     */
    public int ContBle(String devid, Map<String, String> bleinfo) {
        // Returns 1 with no service, 2 when obuconnected is still false after the wait, and 0
        // after copying mac, blename and bleid into bleinfo; bleinfo is left untouched on failure.
        int mret = 0;
        if (SLVariables.mService != null) {
            SLVariables.semWait_connect = null;
            SLVariables.semWait_connect = new Semaphore(1);
            SLVariables.devid = devid;
            SLVariables.mService.scanLeDevice(true);
            try {
                // The tryAcquire return value and any interrupt are ignored; only obuconnected
                // below decides the outcome.
                SLVariables.semWait_connect.tryAcquire(m_connect_timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }
            // Nulling the semaphore marks that no ContBle call is waiting any more.
            SLVariables.semWait_connect = null;
            if (SLVariables.obuconnected) {
                mret = 0;
                bleinfo.put("mac", SLVariables.mac);
                bleinfo.put("blename", SLVariables.blename);
                bleinfo.put("bleid", SLVariables.bleid);
                // After a successful connect the cached pre-authorisation state goes back to 100,
                // so GetActState queries again.
                SLVariables.state_act = 100;
            } else {
                mret = 2;
            }
        } else {
            mret=1;
        }
        return mret;
    }

    /**
     * @param obuinfo
     * @return 0 : 申请连接成功
     * 1 : 蓝牙服务未初始化
     * 2 : 连接失败
     * 3 : 获取耗时结果失败
     * 其他 : obu异常（OBU状态+3）
     * 存入obuinfo的参数里:
     * ver 返回obu版本
     * batlev 返回obu电池电量
     * obuid 返回obu设备编号
     * obunumb 返回obu设备编号
     * obusn 返回obu设备的mac
     */
    public int ContDev(Map<String, String> obuinfo) {
        // Starts at 1 so a missing service returns 1 without touching obuinfo.
        int mret = 1;
        if (SLVariables.mService != null) {
            // Cleared before sending so a true left by an earlier call cannot count as success.
            SLVariables.state_getinitinfo = false;
            SLVariables.semWait_GetInitInfo = null;
            SLVariables.semWait_GetInitInfo = new Semaphore(1);
            SLVariables.mService.GetObuInitInfo();
            try {
                SLVariables.semWait_GetInitInfo.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }
            SLVariables.semWait_GetInitInfo = null;
            if (SLVariables.state_getinitinfo) {
                obuinfo.put("ver", SLVariables.version);
                obuinfo.put("batlev", SLVariables.batlevel);
                // obunumber fills both obuid and obunumb.
                obuinfo.put("obuid", SLVariables.obunumber);
                obuinfo.put("obunumb", SLVariables.obunumber);
                // Only a normal OBU (state_obu 0) goes on to the second request; for example
                // state_obu 2 returns 5 with obusn empty.
                if (SLVariables.state_obu == 0) {
                    SLVariables.state_getnewactstatus = false;
                    SLVariables.semWait_GetNewActStatus = null;
                    SLVariables.semWait_GetNewActStatus = new Semaphore(1);
                    SLVariables.mService.GetNewActStatus();
                    try {
                        SLVariables.semWait_GetNewActStatus.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {

                    }
                    SLVariables.semWait_GetNewActStatus = null;
                    // Returns 2 when the second flag stays false and 3 when its result code is
                    // non-zero; obumac goes into obusn only on result 0.
                    if (SLVariables.state_getnewactstatus) {
                        if (SLVariables.result_getnewactstatus == 0) {
                            obuinfo.put("obusn", SLVariables.obumac);
                            mret=0;
                        } else  {
                            obuinfo.put("obusn", "");
                            mret=3;
                        }
                    } else {
                        obuinfo.put("obusn", "");
                        mret=2;
                    }
                } else {
                    obuinfo.put("obusn", "");
                    mret=SLVariables.state_obu+3;
                }
            } else {
                // On failure every key is put with an empty string, so callers still find all five
                // keys.
                obuinfo.put("ver", "");
                obuinfo.put("batlev", "");
                obuinfo.put("obuid", "");
                obuinfo.put("obusn", "");
                obuinfo.put("obunumb", "");
                mret=2;
            }
        }
        return mret;
    }


    /**
     * 断开OBU设备
     *
     * @return 0 : 申请断开OBU设备成功
     */
    public int CloseDev(){
        // Returns 0 even when no service exists, so the code only reports that closing was asked
        // for.
        if (SLVariables.mService != null) {
            SLVariables.mService.CloseOBU();
        }
        return 0;
    }

    /**
     * 获取OBU初始信息
     * @param obuinfo
     *       ver //返回设备的版本
     *       batlev //返回的obu的电池电量
     *       obuid  //返回的obu设备编号
     *       obusn  //返回的obu设备的mac
     *       newactstate    //设备耗时状态
     * @return 0 : 申请获取设备信息成功
     *         1 : 蓝牙服务未初始化
     *         2 : 获取设备信息失败
     *         3 : 查询设备耗时失败
     *         其他 : 设备异常（OBU状态+3）
     */
    public int GetObuInfo(Map<String, String> obuinfo){
        // Same two-step sequence as ContDev, but without obunumb and with newactstate, the integer
        // newactstatus as a decimal string, for example 1 becomes "1".
        int mret = 1;
        if (SLVariables.mService != null) {
            SLVariables.state_getinitinfo = false;
            SLVariables.semWait_GetInitInfo = null;
            SLVariables.semWait_GetInitInfo = new Semaphore(1);
            SLVariables.mService.GetObuInitInfo();
            try {
                SLVariables.semWait_GetInitInfo.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }
            SLVariables.semWait_GetInitInfo = null;
            if (SLVariables.state_getinitinfo) {
                obuinfo.put("ver", SLVariables.version);
                obuinfo.put("batlev", SLVariables.batlevel);
                obuinfo.put("obuid", SLVariables.obunumber);
                if (SLVariables.state_obu == 0) {
                    SLVariables.state_getnewactstatus = false;
                    SLVariables.semWait_GetNewActStatus = null;
                    SLVariables.semWait_GetNewActStatus = new Semaphore(1);
                    SLVariables.mService.GetNewActStatus();
                    try {
                        SLVariables.semWait_GetNewActStatus.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {

                    }
                    SLVariables.semWait_GetNewActStatus = null;
                    if (SLVariables.state_getnewactstatus) {
                        if (SLVariables.result_getnewactstatus == 0) {
                            obuinfo.put("obusn", SLVariables.obumac);
                            obuinfo.put("newactstate", Integer.toString(SLVariables.newactstatus));
                            mret=0;
                        } else {
                            obuinfo.put("obusn", "");
                            obuinfo.put("newactstate", "");
                            mret=3;
                        }
                    } else {
                        obuinfo.put("obusn", "");
                        obuinfo.put("newactstate", "");
                        mret=2;
                    }
                } else {
                    obuinfo.put("obusn", "");
                    mret=SLVariables.state_obu+3;
                }
            } else {
                obuinfo.put("ver", "");
                obuinfo.put("batlev", "");
                obuinfo.put("obuid", "");
                obuinfo.put("obusn", "");
                obuinfo.put("newactstate", "");
                mret=2;
            }
        }
        return mret;
    }


    /**
     * @param src
     * @param len 数据长度，必须大于0
     * @param mac mac数据，长度至少8位
     * @return 0 : 起来鉴权成功
     *         1 : 蓝牙服务未初始化
     *         2 : 起来鉴权失败
     *         3 : 参数错误
     *         其他 : 鉴权返回码+3
     */
    public int IntAuthObu(String src,int len,String mac) {
        int mret = 1;
        if(SLVariables.mService != null) {
            // src and mac must be non-null because isEmpty is called on them; an empty string, len
            // of 0 or below, or a mac under 8 characters such as "1234567" returns 3 without
            // sending.
            if (!src.isEmpty() && !mac.isEmpty() && (len>0)&&(mac.length()>=8)){
                SLVariables.state_initauthobu = false;
                SLVariables.semWait_InitAuthObu = null;
                SLVariables.semWait_InitAuthObu = new Semaphore(1);
                SLVariables.mService.InitAuthObu(src, len, mac);
                try {
                    SLVariables.semWait_InitAuthObu.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }
                SLVariables.semWait_InitAuthObu = null;
                if (SLVariables.state_initauthobu) {
                    if (SLVariables.result_initauthobu == 0) {
                        mret=0;
                    } else {
                        // A non-zero device code is shifted by 3 so it cannot clash with codes 1
                        // to 3, for example result 4 returns 7.
                        mret = SLVariables.result_initauthobu+3;
                    }
                } else {
                    mret=2;
                }
            }else{
                mret=3;
            }
        }
        return mret;
    }

    /**
     * 发送APDU数据
     * @param type 发送类型，只允许0或1
     * @param sdapdu 需要发送的数据
     * @param result
     *      rvapdu  返回数据
     *      sw     返回码
     * @return  0 : 发送APDU数据成功
     *          1 : 蓝牙服务未初始化
     *          2 : 发送APDU数据失败
     *          3 : 参数错误
     */
    public int SendApdu(int type,String sdapdu,Map<String, String> result){
        int mret = 1;
        if (SLVariables.mService != null) {
            // Only types 0 and 1 are sent; sdapdu itself is not checked here.
            if((type==0)||(type==1))
            {
                SLVariables.state_recvapdu = false;
                SLVariables.semWait_SendAPDU = null;
                SLVariables.semWait_SendAPDU = new Semaphore(1);
                SLVariables.mService.SendAPDU(type,sdapdu);
                try {
                    SLVariables.semWait_SendAPDU.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }
                SLVariables.semWait_SendAPDU = null;
                // rvapdu and sw are put only on success; on failure result is left unchanged.
                if (SLVariables.state_recvapdu) {
                    result.put("rvapdu", SLVariables.rvapdu);
                    result.put("sw", SLVariables.sw);
                    mret=0;
                } else {
                    mret=2;
                }
            }else{
                mret=3;
            }

        }
        return mret;

    }

    /**
     * @param type  灯光类型，只允许0或1（发送时加1）
     * @param count 灯光参数
     * @return 0 : 设置指示灯
     * 1 : 蓝牙服务未初始化
     * 2 : 设置指示灯错误
     * 3 : 参数错误
     */
    public int LightAct(int type, int count) {
        int mret = 1;
        if (SLVariables.mService != null) {
            if((type==0)||(type==1))
            {
                // Type 0 or 1 is sent as 1 or 2, and count is passed unchanged. LEDContrl answers
                // directly with no semaphore wait, and 0 means success.
                if (SLVariables.mService.LEDContrl(type+1, count)==0) {
                    mret=0;
                }else{
                    mret=2;
                }
            }else{
                mret=3;
            }

        }
        return mret;
    }

    /**
     * 获取预授权状态
     * @return  预授权状态
     *          100：等待获取预授权状态或获取失败
     */
    public int GetActState(){
        // 100 also means not yet known: the device is queried only while the cached state_act is
        // 100, and any other value is returned without a request.
        int mret = 100;
        if(SLVariables.state_act==100)
        {
            if (SLVariables.mService != null) {
                SLVariables.state_getactstate=false;
                SLVariables.semWait_GetActState = null;
                SLVariables.semWait_GetActState = new Semaphore(1);
                SLVariables.mService.GetActState();
                try {
                    SLVariables.semWait_GetActState.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }
                SLVariables.semWait_GetActState = null;
                // Both the flag and a zero result_getactstate are needed to return state_act;
                // otherwise 100 is returned.
                if(SLVariables.state_getactstate && SLVariables.result_getactstate==0)
                {
                    mret=SLVariables.state_act;
                }
            }
        }else
        {
            mret=SLVariables.state_act;
        }

        return mret;
    }

    /**
     * 升级通道
     * @param type
     * @return 0 : 申请升级通道成功
     * 1 : 蓝牙服务未初始化
     * 2 : 升级通道错误
     * 3 : 参数错误
     * 其他 : 升级通道返回码+3
     */
    public int UpNewPipe(int type) {
        int mret = 1;
        if(SLVariables.mService != null) {

            // Only negative types are rejected with 3; 0 and every positive value are sent.
            if (type <0){
                mret=3;
            }else {
                SLVariables.state_upnewpipe = false;
                SLVariables.semWait_UpNewPipe = null;
                SLVariables.semWait_UpNewPipe = new Semaphore(1);
                SLVariables.mService.UpNewPipe(type);
                try {
                    SLVariables.semWait_UpNewPipe.tryAcquire(m_getinfo_timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }
                SLVariables.semWait_UpNewPipe = null;
                if (SLVariables.state_upnewpipe) {
                    if (SLVariables.result_upnewpipe == 0) {
                        mret = 0;
                    } else {
                        // Device code plus 3, for example result 1 returns 4.
                        mret = SLVariables.result_upnewpipe + 3;
                    }
                } else {
                    mret = 2;
                }
            }
        }
        return  mret;
    }

    /**
     *  获取SDK版本
     * @return
     */
    public String getSDKVersion() {
        return m_SDK_Version;
    }

    /**
     * 获取OBU连接状态
     * @return true:已连接
     *         false：未连接
     */
    public boolean getStatus(){return SLVariables.obuconnected;}

    /**
     * 断开所有蓝牙连接
     */
    public void CloseBle()
    {
        if (SLVariables.mService != null) {
            SLVariables.mService.CloseBle();
        }
    }

    public void SetSLCallBack(SLCallBack  callback)
    {
        // Held statically, so the last callback set through any instance is the one kept.
        SLVariables.slcallback= callback;
    }

    /**
     * Both values are milliseconds and are not checked; zero or below makes tryAcquire not wait at
     * all. They change only this instance's fields, though all instances share SLVariables.
     */
    public void SetTimeOut(int time_connect,int time_cmd){
        m_connect_timeout=time_connect;
        m_getinfo_timeout=time_cmd;
    }
}
