package etc.obu.service;

/**
 * Card consume record as OBUManager fills it; setVehicleModel sets the field of
 * etc.obu.data.CardConsumeRecord.setvehicleModel.
 */
public class CardConsumeRecord extends etc.obu.data.CardConsumeRecord {

    public void setVehicleModel(String vehicleModel) {
        setvehicleModel(vehicleModel);
    }
}
