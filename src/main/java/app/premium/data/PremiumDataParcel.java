/*
 * Wraps a PremiumData so it can travel in an Intent or Bundle. writeToParcel writes its five
 * fields in a fixed order, and CREATOR calls the Parcel constructor, which reads them back in that
 * same order and builds a new PremiumData.
 */
package app.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Carries a PremiumData to PremiumPageActivity as its "dataParcel" extra. */
public class PremiumDataParcel implements Parcelable {
    private final PremiumData premiumData;

    public PremiumDataParcel(PremiumData premiumData) {
        this.premiumData = premiumData;
    }

    /**
     * Reads must mirror writeToParcel exactly, four strings and then a string list; a new field
     * has to be added at the same place on both sides, or every later value is read shifted into
     * the wrong field.
     */
    protected PremiumDataParcel(Parcel in) {
        String monthlyId = in.readString();
        String yearlyId = in.readString();
        String title = in.readString();
        String supportEmail = in.readString();
        ArrayList<String> features = in.createStringArrayList();
        premiumData = new PremiumData(monthlyId, yearlyId, title, supportEmail, features);
    }

    public PremiumData getPremiumData() {
        return premiumData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(premiumData.getMonthlyId());
        dest.writeString(premiumData.getYearlyId());
        dest.writeString(premiumData.getTitle());
        dest.writeString(premiumData.getSupportEmail());
        dest.writeStringList(premiumData.getFeatures());
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings, no file descriptors.
        return 0;
    }

    public static final Creator<PremiumDataParcel> CREATOR = new Creator<PremiumDataParcel>() {
        @Override
        public PremiumDataParcel createFromParcel(Parcel in) {
            return new PremiumDataParcel(in);
        }

        @Override
        public PremiumDataParcel[] newArray(int size) {
            return new PremiumDataParcel[size];
        }
    };
}
