package etc.obu.service;

/**
 * Card owner record as OBUManager fills it, the same as etc.obu.data.CardOwner.
 */
public class CardOwner extends etc.obu.data.CardOwner {
}
