/*
 * Holds the camera's last reported state as plain fields with accessors and no logic of its own.
 * Every scalar stays a string just as it was handed in, so reading a number from the zoom or the
 * shot count is left to the caller. The option lists are built with the object and are only ever
 * handed out by reference. A parser fills them through their getters, and every later reader sees
 * those same lists.
 */
package com.galbelio.samsunghomemonitor.control.datatype;

import java.util.ArrayList;

/**
 * What the camera last reported: the values and option lists that DeviceController parses from
 * its replies, and the stream URL and quality in use.
 */
public class DSCCamera {

    /**
     * Scalar fields start null and stay null until their setter runs, so reading getDefaultFlash
     * before the first parsed reply gives null rather than an empty string.
     */
    private String version;
    private String dialModeValue;
    private String defaultResolutionIndex;
    private String defaultFlash;
    private String currentFlashDisplay;
    private String defaultFocusState;
    private String defaultZoom;
    private String maxZoom;
    private String afPriority;
    private String availShots;
    private String rotation;
    private String evValue;
    private String isoValue;
    private String wbValue;
    private String meteringValue;
    private String afModeValue;
    private String afAreaValue;
    private String driveValue;
    private String shutterSpeedValue;
    private String apertureValue;
    private String afShotResult;
    private String currentLEDTime;
    private String currentFillLightDisplay;

    /**
     * Starts as an empty string rather than null, so callers can test or concatenate it before any
     * URL has been chosen.
     */
    private String currentStreamUrl = "";
    // any quality other than low selects the high stream URL
    private String defaultStreamQuality = "high";

    /**
     * These lists have no setters: each is created once here and lives as long as the object, so
     * replacing a menu means clearing and refilling the list in place.
     */
    private ArrayList<String> dialModeMenuItems = new ArrayList<String>();
    /**
     * Resolutions are kept as DSCResolution objects, so their width and height are ints, unlike
     * the string-valued lists around them.
     */
    private ArrayList<DSCResolution> resolutionMenuItems = new ArrayList<DSCResolution>();
    private ArrayList<String> flashMenuItems = new ArrayList<String>();
    private ArrayList<String> flashDisplayMenuItems = new ArrayList<String>();
    private ArrayList<String> evMenuItems = new ArrayList<String>();
    private ArrayList<String> isoMenuItems = new ArrayList<String>();
    private ArrayList<String> wbMenuItems = new ArrayList<String>();
    private ArrayList<String> meteringMenuItems = new ArrayList<String>();
    private ArrayList<String> afModeMenuItems = new ArrayList<String>();
    private ArrayList<String> afAreaMenuItems = new ArrayList<String>();
    private ArrayList<String> driveMenuItems = new ArrayList<String>();
    private ArrayList<String> shutterSpeedMenuItems = new ArrayList<String>();
    private ArrayList<String> apertureMenuItems = new ArrayList<String>();
    /**
     * Each stream URL is kept as a name and value pair, so the element name it came under stays
     * next to the URL.
     */
    private ArrayList<DSCMenuItem> streamUrlMenuItems = new ArrayList<DSCMenuItem>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDialModeValue(String dialModeValue) {
        this.dialModeValue = dialModeValue;
    }

    public void setDefaultResolutionIndex(String defaultResolutionIndex) {
        this.defaultResolutionIndex = defaultResolutionIndex;
    }

    public String getDefaultFlash() {
        return defaultFlash;
    }

    public void setDefaultFlash(String defaultFlash) {
        this.defaultFlash = defaultFlash;
    }

    public String getCurrentFlashDisplay() {
        return currentFlashDisplay;
    }

    public void setCurrentFlashDisplay(String currentFlashDisplay) {
        this.currentFlashDisplay = currentFlashDisplay;
    }

    public void setDefaultFocusState(String defaultFocusState) {
        this.defaultFocusState = defaultFocusState;
    }

    public String getDefaultZoom() {
        return defaultZoom;
    }

    public void setDefaultZoom(String defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    public void setMaxZoom(String maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setAFPriority(String afPriority) {
        this.afPriority = afPriority;
    }

    public String getAvailShots() {
        return availShots;
    }

    public void setAvailShots(String availShots) {
        this.availShots = availShots;
    }

    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public void setEVValue(String evValue) {
        this.evValue = evValue;
    }

    public void setISOValue(String isoValue) {
        this.isoValue = isoValue;
    }

    public void setWBValue(String wbValue) {
        this.wbValue = wbValue;
    }

    public void setMeteringValue(String meteringValue) {
        this.meteringValue = meteringValue;
    }

    public void setAFModeValue(String afModeValue) {
        this.afModeValue = afModeValue;
    }

    public void setAFAreaValue(String afAreaValue) {
        this.afAreaValue = afAreaValue;
    }

    public void setDriveValue(String driveValue) {
        this.driveValue = driveValue;
    }

    public void setShutterSpeedValue(String shutterSpeedValue) {
        this.shutterSpeedValue = shutterSpeedValue;
    }

    public void setApertureValue(String apertureValue) {
        this.apertureValue = apertureValue;
    }

    /**
     * Holds the last string the setter received; nothing here resets it between shots, so it keeps
     * that value until it is overwritten.
     */
    public String getAFShotResult() {
        return afShotResult;
    }

    public void setAFShotResult(String afShotResult) {
        this.afShotResult = afShotResult;
    }

    public String getCurrentLEDTime() {
        return currentLEDTime;
    }

    public void setCurrentLEDTime(String currentLEDTime) {
        this.currentLEDTime = currentLEDTime;
    }

    public String getCurrentFillLightDisplay() {
        return currentFillLightDisplay;
    }

    public void setCurrentFillLightDisplay(String currentFillLightDisplay) {
        this.currentFillLightDisplay = currentFillLightDisplay;
    }

    /**
     * Returns the empty string, never null, until setCurrentStreamUrl is called; a null passed to
     * that setter later is stored as it is.
     */
    public String getCurrentStreamUrl() {
        return currentStreamUrl;
    }

    public void setCurrentStreamUrl(String currentStreamUrl) {
        this.currentStreamUrl = currentStreamUrl;
    }

    /**
     * Returns "high" until set; a new value is kept as given, without being checked against any
     * list.
     */
    public String getDefaultStreamQuality() {
        return defaultStreamQuality;
    }

    public void setDefaultStreamQuality(String defaultStreamQuality) {
        this.defaultStreamQuality = defaultStreamQuality;
    }

    /**
     * Every list getter returns the live list, not a copy, so adding to or clearing what it
     * returns changes this object directly.
     */
    public ArrayList<String> getDialModeMenuItems() {
        return dialModeMenuItems;
    }

    public ArrayList<DSCResolution> getResolutionMenuItems() {
        return resolutionMenuItems;
    }

    public ArrayList<String> getFlashMenuItems() {
        return flashMenuItems;
    }

    public ArrayList<String> getFlashDisplayMenuItems() {
        return flashDisplayMenuItems;
    }

    public ArrayList<String> getEVMenuItems() {
        return evMenuItems;
    }

    public ArrayList<String> getISOMenuItems() {
        return isoMenuItems;
    }

    public ArrayList<String> getWBMenuItems() {
        return wbMenuItems;
    }

    public ArrayList<String> getMeteringMenuItems() {
        return meteringMenuItems;
    }

    public ArrayList<String> getAFModeMenuItems() {
        return afModeMenuItems;
    }

    public ArrayList<String> getAFAreaMenuItems() {
        return afAreaMenuItems;
    }

    public ArrayList<String> getDriveMenuItems() {
        return driveMenuItems;
    }

    public ArrayList<String> getShutterSpeedMenuItems() {
        return shutterSpeedMenuItems;
    }

    public ArrayList<String> getApertureMenuItems() {
        return apertureMenuItems;
    }

    public ArrayList<DSCMenuItem> getStreamUrlMenuItems() {
        return streamUrlMenuItems;
    }
}
