/*
 * Builds two static int tables that translate the EMDK barcode enums into fixed small integers:
 * one is indexed by ScanDataCollection.LabelType ordinals and one by StatusData.ScannerStates
 * ordinals. A switch can look up table[x.ordinal()] and branch on the stored number, so the branch
 * numbers stay the same even if the library reorders or adds constants. The static initializer
 * fills the label table first, then creates and fills the state table, and both are complete once
 * the class is initialized. Slots left unset hold 0, which matches no listed case.
 */
package com.milerel.kclientlibv40;

import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.StatusData;

/* Ordinal lookup tables for switches over the EMDK label types and scanner states. */

class BarcodeSwitchMaps {
    /**
     * Sized from LabelType.values() of the library loaded at run time, so every ordinal that
     * exists then is a valid index. A constant not listed below still gets a slot, and that slot
     * stays 0 because int arrays start zeroed.
     */
    static final int[] $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType = new int[ScanDataCollection.LabelType.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once. It
     * is created at the end of that block, after every label entry has been written.
     */
    static final int[] $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates;

    static {
        // Each lookup sits in its own try so that a constant missing from the loaded library
        // throws NoSuchFieldError for that line only. The catch drops the error, that slot keeps
        // 0, and the following entries are still filled.
        try {
            // Case numbers follow the order of this list, not the enum ordinals: AUSPOSTAL gets 1
            // at whatever index its ordinal names, so an ordinal of 7 would set slot 7 to 1.
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.AUSPOSTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.AZTEC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.BOOKLAND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CANPOSTAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CHINESE_2OF5.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODABAR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODE11.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODE128.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODE32.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODE39.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.CODE93.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            // COMPOSITE_AB and COMPOSITE_C get separate numbers, 12 and 13, so a switch on the
            // table can tell the two apart.
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.COMPOSITE_AB.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.COMPOSITE_C.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.COUPON.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.D2OF5.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.DATAMATRIX.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.DUTCHPOSTAL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // DATABAR_COUPON is numbered 18, between DUTCHPOSTAL at 17 and EAN128 at 19. Its
            // number depends only on its place in this list, so inserting an entry anywhere above
            // shifts every later number by one.
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.DATABAR_COUPON.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.EAN128.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.EAN13.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.EAN8.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.GS1_DATABAR.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.GS1_DATABAR_EXP.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.GS1_DATABAR_LIM.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.I2OF5.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        // Entries do not depend on each other: if IATA2OF5 were missing, I2OF5 would already hold
        // 25, the IATA2OF5 slot would keep 0, and ISBT128 would still get 27.
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.IATA2OF5.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.ISBT128.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.JAPPOSTAL.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.KOREAN_3OF5.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.MATRIX_2OF5.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.MAXICODE.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.MICROPDF.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.MICROQR.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.MSI.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.OCR.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.PDF417.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.QRCODE.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.SIGNATURE.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.TLC39.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.TRIOPTIC39.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.UKPOSTAL.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.UPCA.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            // UPCE0 and UPCE1 likewise map to distinct numbers, 43 and 44.
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.UPCE0.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.UPCE1.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.US4STATE.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.US4STATE_FICS.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.USPLANET.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.USPOSTNET.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            // WEBCODE's 49 is the highest label number. The numbers in use run from 1 through 49
            // with no gaps, and 0 marks a constant that is unlisted or missing.
            $SwitchMap$com$symbol$emdk$barcode$ScanDataCollection$LabelType[ScanDataCollection.LabelType.WEBCODE.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        // The values() call here, like the one for the label table, has no try around it. Only
        // NoSuchFieldError for a single constant is tolerated, and any error thrown here fails
        // class initialization.
        $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates = new int[StatusData.ScannerStates.values().length];
        try {
            // Numbering restarts at 1 in this table: IDLE is 1, WAITING 2, SCANNING 3 and DISABLED
            // 4. A state that is not listed, or that is missing at run time, reads 0.
            $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates[StatusData.ScannerStates.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates[StatusData.ScannerStates.WAITING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates[StatusData.ScannerStates.SCANNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last write in the class. After the static block ends, nothing in this
            // class changes either table.
            $SwitchMap$com$symbol$emdk$barcode$StatusData$ScannerStates[StatusData.ScannerStates.DISABLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
