// Stand-in for CountryCodePicker (com.hbb20:ccp): shows the selected country's calling code; a tap offers the list of countries. Country and calling codes come from libphonenumber-android's region tables.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class CountryCodePicker extends TextView {
    private final PhoneNumberUtil mPhoneUtil;
    /** Shown while no country has been chosen; starts as the device's country. */
    private String mDefaultNameCode;
    private String mSelectedNameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhoneUtil = PhoneNumberUtil.createInstance(context);
        mDefaultNameCode = Locale.getDefault().getCountry();
        show();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
    }

    /** Ignored unless nameCode is a known two-letter country code. */
    public void setDefaultCountryUsingNameCode(String nameCode) {
        if (phoneCodeOf(nameCode) != 0) {
            mDefaultNameCode = nameCode.toUpperCase(Locale.ROOT);
            show();
        }
    }

    public void setCountryForNameCode(String nameCode) {
        if (phoneCodeOf(nameCode) != 0) {
            mSelectedNameCode = nameCode.toUpperCase(Locale.ROOT);
            show();
        }
    }

    public void setCountryForPhoneCode(int phoneCode) {
        String nameCode = mPhoneUtil.getRegionCodeForCountryCode(phoneCode);
        if (phoneCodeOf(nameCode) != 0) {
            mSelectedNameCode = nameCode;
            show();
        }
    }

    /** The calling code without "+", e.g. "61"; empty if no known country is set. */
    public String getSelectedCountryCode() {
        int code = phoneCodeOf(selectedNameCode());
        return code == 0 ? "" : String.valueOf(code);
    }

    private String selectedNameCode() {
        return mSelectedNameCode != null ? mSelectedNameCode : mDefaultNameCode;
    }

    /** Read from the calling-code table, which needs no per-country metadata. */
    private int phoneCodeOf(String nameCode) {
        if (nameCode == null) {
            return 0;
        }
        String region = nameCode.toUpperCase(Locale.ROOT);
        for (int code : mPhoneUtil.getSupportedCallingCodes()) {
            if (mPhoneUtil.getRegionCodesForCountryCode(code).contains(region)) {
                return code;
            }
        }
        return 0;
    }

    private void show() {
        String code = getSelectedCountryCode();
        setText(code.isEmpty() ? "" : selectedNameCode() + " +" + code);
    }

    /**
     * A plain list dialog without flags or search; the ccp library opens its own dialog with flags
     * and a search box.
     */
    private void choose() {
        final List<String> regions = new ArrayList<>(mPhoneUtil.getSupportedRegions());
        Collections.sort(regions);
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            String region = regions.get(i);
            labels[i] = new Locale("", region).getDisplayCountry() + " (" + region + ") +" + phoneCodeOf(region);
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountryForNameCode(regions.get(which));
                    }
                })
                .show();
    }
}
