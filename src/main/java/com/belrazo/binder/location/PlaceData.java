package com.belrazo.binder.location;

import java.io.Serializable;

/**
 * A place picked on the map: its name, address, coordinates and the path of its map snapshot.
 * It travels in intents and bundles, hence Serializable.
 */
public class PlaceData implements Serializable {

    private String placeId;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String imagePath;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The label shown for the place is its name.
     */
    public String getLabel() {
        return name;
    }

    /**
     * The picker labels a place it sends with its map snapshot: the snapshot image's local path.
     */
    public void setLabel(String label) {
        this.imagePath = label;
    }

    public String getTitle() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Local path of the place's map snapshot image.
     */
    public String getPath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
