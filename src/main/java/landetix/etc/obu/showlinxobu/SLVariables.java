package landetix.etc.obu.showlinxobu;

import java.util.concurrent.Semaphore;

/**
 * LandeTix OBU设备连接SDK的共享状态
 */
public class SLVariables {

    /**
     * All fields are static, so every LandeTixOBU instance shares one service and one set of
     * request results; each new LandeTixOBU replaces mService.
     */
    public static bleService mService = null;           //蓝牙实例
    public static String   mac         = "";            //蓝牙mac地址
    public static String bleid         = "";            //蓝牙设备id
    public static String  blename      = "";            //蓝牙设备名称
    public static String devid         = "";            //设备id（用于控制蓝牙连接）
    public static boolean obuconnected = false;         //obu设备是否已连接

    /**
     * Each request kind has three parts. Its semaphore is non-null only while the matching
     * LandeTixOBU call waits, its state_ flag is reset to false before the request goes out, and
     * its result_ field holds the device code.
     */
    public static Semaphore semWait_connect = null;     //obu设备级连接信号量

    public static Semaphore semWait_GetInitInfo = null; //获取obu信息信号量
    public static boolean state_getinitinfo = false;    //获取OBU信息标记 true:获取成功

    public static int    state_obu       = 0;           //OBU状态  0 : 正常    其他 ： 异常
    public static String version         = "";          //OBU版本
    public static String batlevel        = "";          //OBU电池电量
    public static String obuid           = "";          //OBU设备id
    public static String obunumber       = "";          //OBU设备编号

    public static Semaphore semWait_GetActState = null; //获取预授权状态信号量
    public static boolean state_getactstate = false;    //预授权状态返回结果 true :获取成功
    public static int result_getactstate = 0;           //预授权状态返回结果 0： 获取成功   其他: 获取失败
    /**
     * 100 means not known yet. GetActState asks the device only while this is 100, and otherwise
     * returns the stored value.
     */
    public static int state_act = 100;                  //预授权状态 100：非法数据 1：未授权  0：已授权

    public static SLCallBack slcallback = null;         //回调方法

    public static Semaphore semWait_SendAPDU = null;    //等待发送APDU返回结果信号量
    public static boolean state_recvapdu = false;       //发送APDU返回码 true:发送成功
    public static String rvapdu     = "";               //发送APDU返回的rvapdu
    public static String sw         = "";               //发送APDU返回的sw

    public static Semaphore semWait_GetNewActStatus = null; //获取现在耗时的结果信号量
    public static boolean state_getnewactstatus = false;    //获取现在耗时的结果 true:成功
    public static int result_getnewactstatus = 0;           //耗时返回码 0：成功  其他，失败
    public static int newactstatus = 0;                     //获取的耗时状态
    public static String obumac = "";                       //获取的obu mac地址

    public static Semaphore semWait_InitAuthObu = null;     //起来鉴权信号量
    public static boolean state_initauthobu = false;        //起来鉴权操作返回码  true:成功
    public static int result_initauthobu = 0;               //起来鉴权返回码 0：成功  其他失败

    public static Semaphore semWait_UpNewPipe = null;       //升级通道信号量
    public static boolean state_upnewpipe = false;          //升级通道返回码  true:成功
    public static int result_upnewpipe = 0;                 //升级通道返回码  0 : 成功 其他失败

}
