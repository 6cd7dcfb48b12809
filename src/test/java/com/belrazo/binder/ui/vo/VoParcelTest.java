package com.belrazo.binder.ui.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

/**
 * The VOs travel in bundles through Parceler: Parcels.wrap picks each VO's own wrapper, and the
 * wrapped VO survives a real parcel round trip with its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class VoParcelTest {

    private static <T> T roundTrip(Object vo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("vo", Parcels.wrap(vo));
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            parcel.setDataPosition(0);
            Bundle read = parcel.readBundle(VoParcelTest.class.getClassLoader());
            Parcelable wrapped = read.getParcelable("vo");
            return Parcels.unwrap(wrapped);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void eachVoParcelsThroughItsOwnWrapper() {
        BinderVO binder = new BinderVO();
        binder.setId("object-1");
        binder.setTitle("binder-1");
        assertTrue(Parcels.wrap(binder) instanceof BinderVO$$Parcelable);
        BinderVO binderBack = roundTrip(binder);
        assertEquals("object-1", binderBack.getId());
        assertEquals("binder-1", binderBack.getTitle());

        // A VO known to callers by its entity name parcels as the class it is.
        BinderFileVO file = new SignatureVO();
        file.setObjectId("object-2");
        file.setItemId("file-2");
        ((SignatureVO) file).setSelected(true);
        assertTrue(Parcels.wrap(file) instanceof SignatureVO$$Parcelable);
        SignatureVO fileBack = roundTrip(file);
        assertEquals("object-2", fileBack.getObjectId());
        assertEquals("file-2", fileBack.getItemId());
        assertTrue(fileBack.isSelected());

        EntityVO member = new ReminderVO();
        member.setTitle("member-3");
        member.setId("object-3");
        ReminderVO memberBack = roundTrip(member);
        assertEquals("member-3", memberBack.getTitle());
        assertEquals("object-3", memberBack.getId());

        // A wrapper of no VO reads back as none.
        Parcel parcel = Parcel.obtain();
        try {
            new PageVO$$Parcelable((PageVO) null).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertNull(PageVO$$Parcelable.CREATOR.createFromParcel(parcel).getParcel());
        } finally {
            parcel.recycle();
        }
    }
}
