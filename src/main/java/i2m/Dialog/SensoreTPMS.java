package i2m.Dialog;

/** Un sensore TPMS: nessuno ne usa ancora i membri. */
public class SensoreTPMS {
}
