/*
 * Holds the display names of parcel carriers as public static string fields, read directly by
 * other code without creating an instance.
 */
package mx.melrelin.multitrack.util;

/**
 * Constantes de las empresas de paquetería.
 */
public class Companies {

    /**
     * Names keep their accents and mixed case, so comparisons must match them exactly.
     */
    public static String CORREOS_DE_MEXICO = "Correos de México";
    public static String ESTAFETA          = "Estafeta";
    public static String REDPACK           = "RedPack";
    public static String FEDEX             = "FedEx";
    public static String SENDA_EXPRESS     = "SENDA Express";
    public static String UPS               = "UPS";
    public static String CORREOS_CHILE     = "Correos Chile";
    public static String DHL               = "DHL";
}
