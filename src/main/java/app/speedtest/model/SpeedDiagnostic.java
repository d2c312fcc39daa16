/*
 * Keeps two series of IntermediateData samples, one for download and one for upload, and lets them
 * pass between Android components as a Parcelable. writeToParcel writes the download count and its
 * entries, then the upload count and its entries. ParcelCreator.createFromParcel reads them back
 * in that same order into new ArrayLists, so the writer and the reader must stay in step. Lists
 * left out default to empty ArrayLists, and equals and hashCode compare both lists element by
 * element.
 */
package app.speedtest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedDiagnostic implements Serializable, Parcelable {
    private List<IntermediateData> listDiagDL;
    private List<IntermediateData> listDiagUL;
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; the static
     * initializer below sets it once.
     */
    public static final Creator<SpeedDiagnostic> CREATOR;

    static {
        CREATOR = new ParcelCreator();
    }

    public SpeedDiagnostic(List<IntermediateData> listDiagDL, List<IntermediateData> listDiagUL) {
        Intrinsics.checkNotNullParameter(listDiagDL, "listDiagDL");
        Intrinsics.checkNotNullParameter(listDiagUL, "listDiagUL");
        this.listDiagDL = listDiagDL;
        this.listDiagUL = listDiagUL;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public SpeedDiagnostic(List listDiagDL, List listDiagUL, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : listDiagDL, (mask & 2) != 0 ? new ArrayList() : listDiagUL);
    }

    public final List<IntermediateData> getListDiagDL() {
        return this.listDiagDL;
    }

    public final List<IntermediateData> getListDiagUL() {
        return this.listDiagUL;
    }

    public SpeedDiagnostic() {
        this(null, null, 3, null);
    }

    @Override
    public int describeContents() {
        // 0 means the parceled content holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpeedDiagnostic)) {
            return false;
        }
        SpeedDiagnostic other = (SpeedDiagnostic) o;
        if (!Intrinsics.areEqual(this.listDiagDL, other.listDiagDL)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.listDiagUL, other.listDiagUL)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.listDiagDL.hashCode() * 31 + this.listDiagUL.hashCode();
    }

    @Override
    public String toString() {
        return "SpeedDiagnostic(listDiagDL=" + this.listDiagDL + ", listDiagUL=" + this.listDiagUL + ")";
    }

    // Each list is written as its size followed by its serialized entries.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List<IntermediateData> listDiagDL = this.listDiagDL;
        // The count comes first so the reader knows how many readSerializable calls to make before
        // it reads the upload count. For example, a two-entry download list writes 2 and then two
        // serialized entries.
        out.writeInt(listDiagDL.size());
        for (Serializable serializable : listDiagDL) {
            out.writeSerializable(serializable);
        }
        List<IntermediateData> listDiagUL = this.listDiagUL;
        out.writeInt(listDiagUL.size());
        for (Serializable serializable : listDiagUL) {
            out.writeSerializable(serializable);
        }
    }

    /**
     * Rebuilds a SpeedDiagnostic from a Parcel written by writeToParcel and makes arrays of it on
     * request; Android calls it through CREATOR.
     */
    private static final class ParcelCreator implements Creator<SpeedDiagnostic> {
        @Override
        public final SpeedDiagnostic[] newArray(int size){
         return new SpeedDiagnostic[size];
        }

        @Override
        public final SpeedDiagnostic createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");

         int sizeDL = parcel.readInt();
         // An ArrayList with a negative capacity throws IllegalArgumentException, so a negative
         // count fails here before the loop. A count of 0 yields an empty list and no reads.
         ArrayList listDiagDL = new ArrayList(sizeDL);
         // i is the upload loop counter; it is declared here but used only in the second loop.
         int i = 0;
         int index = 0;

         while(index != sizeDL){
          ++index;
          // The raw list accepts whatever readSerializable returns. The entries are expected to be
          // IntermediateData because writeToParcel writes only those.
          listDiagDL.add(parcel.readSerializable());
         }

         // This is read only after every download entry, since the upload count follows them in
         // the Parcel.
         int sizeUL = parcel.readInt();
         ArrayList listDiagUL = new ArrayList(sizeUL);

         while (i != sizeUL){
         ++i;
         listDiagUL.add(parcel.readSerializable());
         }

         return new SpeedDiagnostic(listDiagDL, listDiagUL);
        }
    }
}
