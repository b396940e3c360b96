/*
 * Carries card issue data (identifiers, dates, vehicle details, a balance and a status) between
 * Android components as a Parcelable. Values come only from setters or from a parcel; nothing is
 * parsed here. writeToParcel and the Parcel constructor must move the thirteen fields in the same
 * order, which differs from the declaration order, and CREATOR lets the platform rebuild instances
 * from that stream.
 */
package etc.obu.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签发信息
 */
public class CardInformation implements Parcelable {

    private String cardId;
    private String cardType;
    private String cardVersion;
    private String provider;
    private String signedDate;
    private String expiredDate;
    private String userType;
    private String plateColor;
    private String vehicleNumber;
    private String vehicleModel;
    /**
     * balanceString and balanceInt are set and read separately; nothing keeps them in step, and
     * getBalance and setBalance touch only the int.
     */
    private String balanceString;

    private int balanceInt;

    private int cardStatus;

    public CardInformation() {

    }

    /**
     * Reads must match writeToParcel exactly: vehicleNumber comes seventh, before userType and
     * plateColor, unlike the field list. Changing the order on one side alone would shift every
     * later value into the wrong field.
     */
    public CardInformation(Parcel in) {
        this.cardId = in.readString();
        this.cardType = in.readString();
        this.cardVersion = in.readString();
        this.provider = in.readString();
        this.signedDate = in.readString();
        this.expiredDate = in.readString();
        this.vehicleNumber = in.readString();
        this.userType = in.readString();
        this.plateColor = in.readString();
        this.vehicleModel = in.readString();

        this.balanceString = in.readString();
        this.balanceInt = in.readInt();
        this.cardStatus = in.readInt();
    }

    public String CardInfoString() {
        // String fields default to null, so an unset field appears as "null" in this dump.
        String s = "---cardinfo---";
        s += "\r\ncardId = " + cardId;
        s += "\r\ncardType = " + cardType;
        s += "\r\ncardVersion = " + cardVersion;
        s += "\r\nprovider = " + provider;
        s += "\r\nsignedDate = " + signedDate;
        s += "\r\nexpiredDate = " + expiredDate;
        s += "\r\nvehicleNumber = " + vehicleNumber;
        s += "\r\nuserType = " + userType;
        s += "\r\nplateColor = " + plateColor;
        s += "\r\nvehicleModel = " + vehicleModel;
        s += "\r\nbalance = " + balanceString;
        s += "\r\nbalanceInt = " + balanceInt;
        s += "\r\ncardStatus = " + cardStatus;
        return s;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setCardVersion(String cardVersion) {
        this.cardVersion = cardVersion;
    }

    public String getCardVersion() {
        return cardVersion;
    }

    public int getBalance() {
        return balanceInt;
    }

    public void setBalance(int balance) {
        this.balanceInt = balance;
    }

    public String getBalanceString() {
        return balanceString;
    }

    public void setBalanceString(String balanceString) {
        this.balanceString = balanceString;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardId);
        dest.writeString(this.cardType);
        dest.writeString(this.cardVersion);
        dest.writeString(this.provider);
        dest.writeString(this.signedDate);
        dest.writeString(this.expiredDate);
        dest.writeString(this.vehicleNumber);
        dest.writeString(this.userType);
        dest.writeString(this.plateColor);
        dest.writeString(this.vehicleModel);
        dest.writeString(this.balanceString);
        // The two ints go last, after all eleven strings, matching the reads in the Parcel
        // constructor.
        dest.writeInt(this.balanceInt);
        dest.writeInt(this.cardStatus);
    }

    public static final Creator<CardInformation> CREATOR = new Creator<CardInformation>() {
        @Override
        public CardInformation createFromParcel(Parcel source) {
            return new CardInformation(source);
        }

        @Override
        public CardInformation[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcelable array reading
            // fills in.
            return new CardInformation[size];
        }
    };
}
