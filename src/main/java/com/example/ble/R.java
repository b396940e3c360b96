package com.example.ble;

public final class R {
    public static final class color {
        public static final int black=0x7f0e000d;
        public static final int darkgray=0x7f0e0022;
        public static final int gray=0x7f0e0034;
        public static final int lightgray=0x7f0e0044;
        public static final int red=0x7f0e008a;
        public static final int white=0x7f0e00a9;
        public static final int whitegrey=0x7f0e00aa;
        public static final int blue=0x7f0e0011;
        public static final int green=0x7f0e003d;
        public static final int solid_red=0x7f0e0093;
        public static final int solid_blue=0x7f0e0091;
        public static final int solid_green=0x7f0e0092;
        public static final int solid_yellow=0x7f0e0094;
        public static final int transparent=0x7f0e009b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a001f;
        public static final int activity_vertical_margin=0x7f0a005a;
    }
    public static final class drawable {
        public static final int screen_background_black=0x7f0200e8;
        public static final int translucent_background=0x7f0200e9;
        public static final int transparent_background=0x7f0200ea;
    }
    public static final class id {
        public static final int btn_connect=0x7f0f00c4;
        public static final int btn_getVer=0x7f0f00c5;
        public static final int btn_readCard=0x7f0f00c7;
        public static final int btn_readEle=0x7f0f00c6;
        public static final int linearLayout2=0x7f0f00c3;
        public static final int textView1=0x7f0f00c8;
    }
    public static final class layout {
        public static final int main=0x7f04002b;
    }
    public static final class string {
    	
    	public static final int ble_not_supported=0x7f090072;
        public static final int app_name=0x7f090070;
        public static final int app_lastname=0x7f09006f;
        public static final int Readdummy=0x7f09005d;

        public static final int scan=0x7f09010b;
        public static final int select_device=0x7f09010d;
        public static final int ready=0x7f090109;
        public static final int disconnected=0x7f09007a;
        public static final int connected=0x7f090077;
        public static final int connect=0x7f090076;
        public static final int disconnect=0x7f090079;
        public static final int cancel=0x7f090074;
        public static final int scanning=0x7f09010c;
        public static final int status=0x7f09010e;
        public static final int pair=0x7f0900fd;
        public static final int unpair=0x7f090110;
        public static final int paired=0x7f0900fe;
        public static final int no_ble_devices=0x7f0900fb;
        public static final int device=0x7f090078;
        public static final int popup_message=0x7f090104;
        public static final int popup_no=0x7f090105;
        public static final int popup_title=0x7f090106;
        public static final int popup_yes=0x7f090107;
        public static final int RadioButton1=0x7f090059;
        public static final int RadioButton2=0x7f09005a;
        public static final int RadioButton3=0x7f09005b;
        public static final int ReadTxPower=0x7f09005c;
        public static final int llsWrite=0x7f09007d;
        public static final int no_device=0x7f0900fc;
        public static final int BatteryLevel=0x7f090051;
        public static final int high_alert=0x7f09007b;
        public static final int low_alert=0x7f09007e;
        public static final int iasWrite=0x7f09007c;
        public static final int removeBond=0x7f09010a;
        public static final int readRssi=0x7f090108;
        
        public static final int FirmwareRevision=0x7f090052;
        public static final int ModelNumber=0x7f090056;
        public static final int SerialNumber=0x7f09005f;
        public static final int SoftwareRevision=0x7f090060;
        public static final int HardwareRevision=0x7f090053;
        public static final int ManufactureName=0x7f090055;
        public static final int SystemId=0x7f090061;
        public static final int RegCertDataList=0x7f09005e;
        public static final int Txpower=0x7f090062;
        public static final int writeTxnoti=0x7f090111;
        public static final int ManufactureId=0x7f090054;
        public static final int OrgId=0x7f090058;
        public static final int Noupdate=0x7f090057;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000c;
        public static final int AppTheme=0x7f0b00ab;
        public static final int DialogLight=0x7f0b00d9;
    }
}
