/*
 * Value holder built once and read through getters; PremiumDataParcel writes it out and rebuilds
 * it field by field.
 */
package app.premium.data;

import java.util.ArrayList;
import java.util.List;

/** What the billing module's premium page shows: its subscriptions, title, features and contact. */
public class PremiumData {
    private final String monthlyId;
    private final String yearlyId;
    private final String title;
    private final String supportEmail;
    private final ArrayList<String> features;

    public PremiumData(String monthlyId, String yearlyId, String title, String supportEmail, List<String> features) {
        this.monthlyId = monthlyId;
        this.yearlyId = yearlyId;
        this.title = title;
        this.supportEmail = supportEmail;
        // The list is copied, so later changes to the caller's list do not reach this object,
        // while getFeatures returns the internal copy itself, so changes made through it do; a
        // null list throws NullPointerException here.
        this.features = new ArrayList<>(features);
    }

    public String getMonthlyId() { return monthlyId; }

    public String getYearlyId() { return yearlyId; }

    public String getTitle() { return title; }

    public String getSupportEmail() { return supportEmail; }

    public List<String> getFeatures() { return features; }
}
