package etc.obu.service;

/**
 * Card issue data as OBUManager fills it; the setters it names differently from
 * etc.obu.data.CardInformation set the same fields.
 */
public class CardInformation extends etc.obu.data.CardInformation {

    public void setCardid(String cardId) {
        setCardId(cardId);
    }

    public void setExpireddate(String expiredDate) {
        setExpiredDate(expiredDate);
    }

    public void setVehicleMode(String vehicleModel) {
        setVehicleModel(vehicleModel);
    }
}
