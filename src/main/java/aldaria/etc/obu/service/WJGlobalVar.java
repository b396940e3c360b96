/*
 * Declares plain data holders whose fields are single bytes, ints and byte arrays, with no methods
 * of their own. Each array is allocated at a fixed size when an instance is built. Other code
 * fills and reads the fields directly, so these sizes are the only bounds kept. A copy past an
 * array's end throws ArrayIndexOutOfBoundsException.
 */
package aldaria.etc.obu.service;

public class WJGlobalVar
{
    /**
     * All fields here are public. Length is an int kept apart from Content, which is always 256
     * bytes, so nothing ties the two together. A reader that trusts a Length above 256 runs past
     * the array.
     */
    public static class BLE_REC_VALID_DATA{
        public byte DataType;
        public byte ErrorCode;
        public byte FrameType;
        public int   Length;
        public  byte [] Content = new byte[256];
    };

    /**
     * Has no access modifiers, so cmdNum, cmdLength and the two-byte b_SW are package-private.
     */
    public static class PROG_APDU_B0{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
    };

    /**
     * Only the card fields are public. cmdNum, the lengths and the b_SW arrays stay
     * package-private, so only code in aldaria.etc.obu.service can reach them.
     */
    public static class PROG_APDU_B1{
        int cmdNum;
        /**
         * B1 carries two length and status pairs: cmdLength1 with b_SW1 here, and cmdLength2 with
         * b_SW2 just before b_Balance.
         */
        int cmdLength1;
        byte[] b_SW1  = new byte[2];
        public byte b_cardIssuerID[] = new byte[8];
        public byte b_cardType;
        public byte b_cardVersion;
        public byte b_roadswebID[] = new byte[2];
        public byte b_VehicleMode;
        public byte b_PlateColor;
        public byte b_userType;
        public byte b_cardNo[] = new byte[8];
        public byte b_SignedDate[] = new byte[4];
        public byte b_ExpiredDate[] = new byte[4];

        public byte b_bindedPlate[] = new byte[12];
        int cmdLength2;
        byte[] b_SW2  = new byte[2];
        public byte b_Balance[] = new byte[4];

    };

    /**
     * Every field here is package-private, the data arrays included, unlike B1, whose card fields
     * are public.
     */
    public static class PROG_APDU_B2{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte[] b_cid = new byte[10];
        byte[] b_pt = new byte[4];
        byte[] b_rnd = new byte[4];
        byte[] b_cbb = new byte[4];
        byte[] b_m1 = new byte[4];
        byte[] b_on = new byte[2];
    };

    public static class PROG_APDU_B3{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte[] b_tac = new byte[4];
    };

    public static class PROG_APDU_B4{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
    };

    public static class PROG_APDU_B5{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte b_transType;
        byte[] b_onlineSn = new byte[2];
        byte[] b_overdrawLimit = new byte[3];
        byte[] b_transAmount = new byte[4];
        byte[] b_terminalNo = new byte[6];
        byte[] b_transDate = new byte[4];
        byte[] b_transTime = new byte[3];
    };

    public static class PROG_APDU_B6{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte b_tollLaneId;
        byte b_vehicleModel;
        byte[] b_tollRoadNetworkId = new byte[2];
        byte[] b_tollStationId = new byte[2];
        byte[] b_timeUnix = new byte[4];
        byte[] b_reserve1 = new byte[9];
        byte[] b_staffNo = new byte[3];
        byte[] b_vehicleNumber = new byte[12];
        byte[] b_reserve2 = new byte[4];
        byte b_mtcSequenceNo;
        byte b_passStatus;
        byte b_recordLength;
        byte b_applicationId;
        byte b_applicationLockFlag;
    };

    /**
     * b_ownerName and b_ownerLicenseNumber are fixed at 20 and 32 bytes, so copying in more bytes
     * than that throws.
     */
    public static class PROG_APDU_B7{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte b_ownerId;
        byte b_ownerLicenseType;
        byte b_staffId;
        byte[] b_ownerName= new byte[20];
        byte[] b_ownerLicenseNumber= new byte[32];
    };

    /**
     * cmdLength is a separate int, and the 256-byte b_data is the only limit on how much can be
     * stored.
     */
    public static class PROG_APDU_B8{
        int cmdLength;
        byte[] b_data = new byte[256];
    };

    /**
     * B9, B10 and B11 have the same layout: a cmdLength plus a 512-byte buffer, twice the size of
     * B8's.
     */
    public static class PROG_APDU_B9{
        int cmdLength;
        byte[] b_data = new byte[512];
    };

    public static class PROG_APDU_B10{
        int cmdLength;
        byte[] b_data = new byte[512];
    };

    public static class PROG_APDU_B11{
        int cmdLength;
        byte[] b_data = new byte[512];
    };

    public static class PROG_APDU_B12{
        int cmdLength;
        byte[] b_SN = new byte[16];
    };

    /**
     * Unlike the other APDU holders, it has no cmdNum, cmdLength or b_SW. Its fixed fields add up
     * to 16 + 1 + 1 + 2 + 6 = 26 bytes.
     */
    public static class PROG_APDU_B14{
        byte[] b_SN = new byte[16];
        byte b_Battery;
        byte b_ObuStatus;
        byte[] b_Version = new byte[2];
        byte[] b_BleMAC = new byte[6];
    };

    /**
     * The fields after b_SW add up to 40 bytes: 4 + 2 + 2 + 8 + 12 + 1 + 1 + 2 + 1 + 1 + 4 + 2.
     */
    public static class PROG_APDU_B15{
        int cmdNum;
        int cmdLength;
        byte[] b_SW = new byte[2];
        byte[] b_UnixTime = new byte[4];
        byte[] b_RoadNet = new byte[2];
        byte[] b_RoadStation = new byte[2];
        byte[] b_CardNum = new byte[8];
        byte[] b_VechNum = new byte[12];
        byte b_CardType;
        byte b_VechType;
        byte[] b_SpendMonney = new byte[2];
        byte b_RoadVane;
        byte b_Reserved;
        byte[] b_ObuMac = new byte[4];
        byte[] b_Check = new byte[2];
    };

};
