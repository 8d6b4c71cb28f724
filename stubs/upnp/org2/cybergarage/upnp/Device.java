// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a device as read from its description.
package org2.cybergarage.upnp;

public class Device {
    final String uuid;
    private final String deviceType;
    private final String modelName;
    private final String modelDescription;
    private final String modelNumber;
    /**
     * Embedded devices are not kept here, unlike the library's Device.
     */
    private final ServiceList serviceList = new ServiceList();

    Device(String uuid, String deviceType, String modelName, String modelDescription, String modelNumber) {
        this.uuid = uuid;
        this.deviceType = deviceType;
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.modelNumber = modelNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public ServiceList getServiceList() {
        return serviceList;
    }
}
