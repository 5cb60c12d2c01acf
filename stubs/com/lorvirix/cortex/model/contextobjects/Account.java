// Stand-in for the backend SDK (no real library): the account object.
package com.lorvirix.cortex.model.contextobjects;

import com.google.gson.JsonObject;
import com.lorvirix.cortex.model.ObjectId;
import java.util.Map;

public class Account extends ObjectInstance {
    private Image image;

    public Account(ObjectId id, JsonObject properties) { super(id, properties); }

    public String getEmail() { return get("email"); }
    public String getDob() { return get("dob"); }
    public String getGender() { return get("gender"); }
    public String getMobile() { return get("mobile"); }
    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }

    public static class Image {
        private final Map<String, Facet> facets;
        public Image(Map<String, Facet> facets) { this.facets = facets; }
        public Facet getFacet(String name) { return facets.get(name); }
    }
}
