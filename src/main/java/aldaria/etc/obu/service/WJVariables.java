/*
 * Holds process-wide static state: Bluetooth handles, the connection state, raw receive and
 * transmit buffers, two semaphores, and one shared instance of each WJGlobalVar holder. Every
 * field is public and static, so any class can read or replace it. The instances and arrays are
 * all created once, when the class loads. Apart from the semaphores, the shown code adds no
 * locking.
 */
package aldaria.etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;

import java.util.List;
import java.util.concurrent.Semaphore;

public class WJVariables {
    public static final int SUCCESS = 0;
    /**
     * Stays null until some caller assigns a list, so readers must check for null before
     * iterating.
     */
    public static List<BluetoothDevice> BleListDevice=null;


    /**
     * The char fields are unsigned 16-bit values from 0 to 65535, while Ver and MagicNumber are
     * signed bytes from -128 to 127.
     */
    public static class AirSyncMessage {
        public byte Ver;
        public char Seq;
        public char Length;
        public byte MagicNumber;
        public char CmdId;
        public  byte [] ProtocolBuffer = new byte[512];

    }

    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;

    public static boolean gBleRecFlag = false;
    public static byte AirSyncHeadLength = 8;
    public static char  AirSyncPacketlen = 128;
    /**
     * The length is read from AirSyncPacketlen once, at class load, which gives 128 bytes.
     * Changing AirSyncPacketlen later does not resize this buffer.
     */
    public static byte [] gAirSyncBleBuff = new byte[AirSyncPacketlen];
    public static  char gAirSyncBleLen = 0;

    public static int BleCount = 0;
    public static int RxCount = 0;
    public static int BleDataLen = 15;
    /**
     * BleDataLen + 2 is evaluated at class load, so each of the 100 rows is 17 bytes. Later
     * changes to BleDataLen leave the rows at 17.
     */
    public static byte[][] TempLenData = new byte[100][BleDataLen+2];
    public static byte[] RxBuffer= new byte[1024];
    public static byte[] TxBuffer= new byte[1024];
    /**
     * As chars, RxLen and TxLen can reach 65535, well past the 1024-byte buffers, so using a value
     * above 1023 as an index throws.
     */
    public static char RxLen = 0;
    public static char TxLen = 0;

    public static char ECT_push_auth = '\u4E21';
    public static char ECT_push_recvData = '\u7531';
    public static char ECT_push_switchView = '\u7532';
    public static char ECT_push_switchBackgroud = '\u7533';

    public static WJGlobalVar.BLE_REC_VALID_DATA gble_rec_valid_data = new WJGlobalVar.BLE_REC_VALID_DATA();
    public static WJGlobalVar.PROG_APDU_B0 g_prog_apdu_b0 = new WJGlobalVar.PROG_APDU_B0();
    public static WJGlobalVar.PROG_APDU_B1 g_prog_apdu_b1 = new WJGlobalVar.PROG_APDU_B1();
    public static WJGlobalVar.PROG_APDU_B2 g_prog_apdu_b2 = new WJGlobalVar.PROG_APDU_B2();
    public static WJGlobalVar.PROG_APDU_B3 g_prog_apdu_b3 = new WJGlobalVar.PROG_APDU_B3();
    public static WJGlobalVar.PROG_APDU_B4 g_prog_apdu_b4 = new WJGlobalVar.PROG_APDU_B4();
    public static WJGlobalVar.PROG_APDU_B5 g_prog_apdu_b5 = new WJGlobalVar.PROG_APDU_B5();
    public static WJGlobalVar.PROG_APDU_B6 g_prog_apdu_b6 = new WJGlobalVar.PROG_APDU_B6();
    public static WJGlobalVar.PROG_APDU_B7 g_prog_apdu_b7 = new WJGlobalVar.PROG_APDU_B7();
    public static WJGlobalVar.PROG_APDU_B8 g_prog_apdu_b8 = new WJGlobalVar.PROG_APDU_B8();
    public static WJGlobalVar.PROG_APDU_B9 g_prog_apdu_b9 = new WJGlobalVar.PROG_APDU_B9();
    public static WJGlobalVar.PROG_APDU_B10 g_prog_apdu_b10 = new WJGlobalVar.PROG_APDU_B10();
    public static WJGlobalVar.PROG_APDU_B11 g_prog_apdu_b11 = new WJGlobalVar.PROG_APDU_B11();
    public static WJGlobalVar.PROG_APDU_B12 g_prog_apdu_b12 = new WJGlobalVar.PROG_APDU_B12();
    public static WJGlobalVar.PROG_APDU_B14 g_prog_apdu_b14 = new WJGlobalVar.PROG_APDU_B14();
    public static WJGlobalVar.PROG_APDU_B15 g_prog_apdu_b15 = new WJGlobalVar.PROG_APDU_B15();

    /**
     * Starts at 21, the disconnected value, until other code sets it.
     */
    public static  int mState = UART_PROFILE_DISCONNECTED;
    public static bleService mService=null;
    /**
     * These fields are separate from the same-named ones in bleCommonVariable; setting one leaves
     * the other unchanged.
     */
    public static BluetoothGatt mBluetoothGatt;
    public static BluetoothManager mBluetoothManager;
    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * Both start with zero permits, so the first acquire on either one blocks until some thread
     * calls release.
     */
    public static Semaphore semWait = new Semaphore(0);
    public static Semaphore PlungerSem = new Semaphore(0);

    public static int connectType = 0;
    public static int scanstate = 0;
    public static String mac = "";
    public static String blename = "";
    public static String bleid  = "";
    public static String devid = "";
    public static boolean listenerflag = true;
}
