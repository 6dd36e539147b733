/* Stand-in for the power-management host's plugin API, which cannot be had here: only what the plug-in uses. */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/** A node's power, thermal and health readings and their sampling periods. */
public interface NodeMonitoring {
    void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException;

    void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException;

    void setLoadfactors(NodeCommEventHandler ceh, Loadfactors loadfactors) throws PluginIllegalArgumentException;

    void getNodePowerMeasurementEx(NodeCommEventHandler ceh, StatisticsDomainId aDomainId) throws PluginIllegalArgumentException;

    void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler ceh, StatisticsDomainId aDomainId) throws PluginIllegalArgumentException;

    void setPowerSamplingPeriodEx(NodeCommEventHandler ceh, int samplingPeriod, StatisticsDomainId aDomainId) throws PluginIllegalArgumentException;

    void removePowerSamplingPeriodEx(NodeCommEventHandler ceh, StatisticsDomainId aDomainId) throws PluginIllegalArgumentException;
}
