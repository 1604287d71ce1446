package com.dalvivik.nixconnect.util;

/**
 * Callbacks for detection results; the UTM callback without a port comes from the default probe,
 * and the one with a port from an extra probe.
 */
public interface ApplianceTypeCheckerListener {
    void onDetectAventailEXAppliance(ApplianceTypeChecker appliance);

    void onDetectDalviVikSRAAppliance(ApplianceTypeChecker appliance);

    void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appliance);

    void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appliance, int port);

    void onDetectUnknownApplianceType(ApplianceTypeChecker appliance);

    void onCouldNotReachAppliance(ApplianceTypeChecker appliance);
}
