package com.dalvivik.nixconnect.util;

/**
 * A listener that ignores every result: ApplianceTypeChecker puts it in place of the real one
 * when the check is cancelled.
 */
public class NullApplianceTypeCheckerListener implements ApplianceTypeCheckerListener {
    @Override
    public void onDetectAventailEXAppliance(ApplianceTypeChecker appliance) {}

    @Override
    public void onDetectDalviVikSRAAppliance(ApplianceTypeChecker appliance) {}

    @Override
    public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appliance) {}

    /**
     * Both overloads do nothing, so a result arriving after the cancel is dropped whichever form
     * the checker calls.
     */
    @Override
    public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appliance, int port) {}

    @Override
    public void onDetectUnknownApplianceType(ApplianceTypeChecker appliance) {}

    @Override
    public void onCouldNotReachAppliance(ApplianceTypeChecker appliance) {}
}
