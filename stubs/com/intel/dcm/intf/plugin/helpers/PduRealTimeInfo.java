/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

import java.util.Date;

public class PduRealTimeInfo {
    private Date time;
    private int power;
    private int outletNumber;
    private PduPhaseInfo[] phaseData;
    private PduOutletInfo[] outletData;

    public void setTime(Date time) {
        this.time = time;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getPower() {
        return power;
    }

    public void setOutletNumber(int outletNumber) {
        this.outletNumber = outletNumber;
    }

    public void setPhaseData(PduPhaseInfo[] phaseData) {
        this.phaseData = phaseData;
    }

    public void setOutletData(PduOutletInfo[] outletData) {
        this.outletData = outletData;
    }

    public PduOutletInfo[] getOutletData() {
        return outletData;
    }
}
