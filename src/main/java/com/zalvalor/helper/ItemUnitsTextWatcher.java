/*
 * Keeps an item's quantity, weight and volume fields consistent while the user types: single and
 * total tonnes, single and total m3, and optionally length, width and height. The tag names the
 * field whose edits this watcher handles. After each edit it recomputes related fields from that
 * field, honouring the item's locked totals, which PickupItemDetailData supplies in kg and m3.
 * Results are written with setText, which fires the watchers of the changed fields. The focus
 * checks tie each calculation to the field that has focus, so a field changed by setText does not
 * recompute from itself. Computed numbers are rounded to three decimals by itemValueFormatter.
 */
package com.zalvalor.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

import com.zalvalor.model.PickupItemDetailData;

public class ItemUnitsTextWatcher implements TextWatcher {


    /**
     * When the shorter constructor is used, etLength, etHeight and etWidth stay null, which turns
     * off the dimension checks.
     */
    private EditText quantity, etSingleM3, etSingleTonne, etLength, etHeight, etWidth, etTotalTonne, etTotalM3;
    private String fragmentName;
    /**
     * Supplies the lock flags, unit and measurement types, and the fixed totals, all as strings;
     * fixed weight is read in kg and fixed volume in m3.
     */
    private PickupItemDetailData pickupItemDetailData;
    /**
     * Selects the branch of afterTextChanged: "Quantity", "ST", "SM", "TT" or "TM". Any other
     * value runs only the dimension checks.
     */
    private String tag;
    private JobHelper jobHelper;

    /**
     * Builds a watcher with no dimension fields, so only the tag branches can do work.
     */
    public ItemUnitsTextWatcher(EditText quantity, String fragmentname, String tag, PickupItemDetailData pickupItemDetailData, EditText etsingletonne, EditText etsinglem3, EditText ettotaltonne, EditText ettotalm3, JobHelper jobHelper) {
        this.quantity = quantity;
        this.fragmentName = fragmentname;
        this.tag = tag;
        this.pickupItemDetailData = pickupItemDetailData;
        this.etSingleTonne = etsingletonne;
        this.etSingleM3 = etsinglem3;
        this.jobHelper=jobHelper;
        this.etLength = null;
        this.etHeight = null;
        this.etWidth = null;
        this.etTotalTonne = ettotaltonne;
        this.etTotalM3 = ettotalm3;
    }
    /**
     * Adds the length, height and width fields; leaving any of them null skips the dimension
     * checks that need it.
     */
    public ItemUnitsTextWatcher(EditText quantity, String fragmentname, String tag, PickupItemDetailData pickupItemDetailData, EditText etsingletonne, EditText etsinglem3, EditText etlength, EditText etheight, EditText etwidth, EditText ettotaltonne, EditText ettotalm3, JobHelper jobHelper) {
        this.quantity = quantity;
        this.fragmentName = fragmentname;
        this.tag = tag;
        this.pickupItemDetailData = pickupItemDetailData;
        this.etSingleTonne = etsingletonne;
        this.etSingleM3 = etsinglem3;
        this.jobHelper=jobHelper;
        this.etLength = etlength;
        this.etHeight = etheight;
        this.etWidth = etwidth;
        this.etTotalTonne = ettotaltonne;
        this.etTotalM3 = ettotalm3;
    }

    /**
     * Both of these callbacks are empty; all work happens in afterTextChanged once the new text is
     * in place.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // fixed total weight in tonnes and fixed total volume in m3
        double fixedTotalTonnes = Double.parseDouble(pickupItemDetailData.getKgFixedWeight()) / 1000;
        double fixedTotalM3 = Double.parseDouble(pickupItemDetailData.getM3FixedVolume());
        // Both fixed values are parsed on every change, so they must be numeric strings even when
        // nothing is locked.
        if (tag.matches("Quantity")) {

            // "" and "." are rejected first because parseDouble cannot read them.
            if (!quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.") && quantity.hasFocus()) {

                double qnt = Double.parseDouble(quantity.getText().toString());

                // With total weight locked, single tonne = fixed tonnes / quantity; 2500 kg over 4
                // units gives 2.5 / 4 = 0.625. A zero quantity with a non-zero fixed total gives
                // an infinite quotient, which is shown as 0.
                if (pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {

                    String result = itemValueFormatter(""+fixedTotalTonnes / qnt);
                    if (result.matches("Infinity")) {
                        etSingleTonne.setText("" + 0);
                    } else {
                        etSingleTonne.setText("" + result);
                    }

                } else if (pickupItemDetailData.getKgPerUnitType().matches("1") || pickupItemDetailData.getItemUnit().matches("Tonne")) {

                    // With weight unlocked, an entered single tonne is multiplied out to the
                    // total; otherwise a filled total is divided back into a single tonne. Only
                    // the exact text "0" counts as empty, so "0.0" still counts as entered.
                    if (!etSingleTonne.getText().toString().matches("") && !etSingleTonne.getText().toString().matches("\\.") && !etSingleTonne.getText().toString().matches("0")) {

                        double singleTonne = Double.parseDouble(etSingleTonne.getText().toString());
                        singleTonne = singleTonne * Double.parseDouble(quantity.getText().toString());

                        etTotalTonne.setText(itemValueFormatter(""+singleTonne));

                    } else if (!etTotalTonne.getText().toString().matches("") && !etTotalTonne.getText().toString().matches("\\.") && !etTotalTonne.getText().toString().matches("0")) {

                        double totalTonne = Double.parseDouble(etTotalTonne.getText().toString());
                        totalTonne = totalTonne / qnt;

                        String result = itemValueFormatter(""+totalTonne);
                        etSingleTonne.setText(result.matches("Infinity") ? "" + 0 : result);

                    }
                }
                // Unless the cubic measurement type is "1", volume follows the weight pattern. A
                // locked volume fixes single m3 = fixed m3 / quantity; otherwise single times
                // quantity gives the total, or total over quantity gives the single value.
                if (!pickupItemDetailData.getCubicMeasurementType().matches("1") && pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {

                    String result = itemValueFormatter("" + Double.parseDouble(pickupItemDetailData.getM3FixedVolume()) / qnt);

                    if (result.matches("Infinity")) {
                        etSingleM3.setText("" + 0);
                    } else {
                        etSingleM3.setText("" + result);
                    }

                } else if (!pickupItemDetailData.getCubicMeasurementType().matches("1")) {

                    if (!etSingleM3.getText().toString().matches("") && !etSingleM3.getText().toString().matches("\\.") && !etSingleM3.getText().toString().matches("0")) {

                        double singleM3 = Double.parseDouble(etSingleM3.getText().toString());
                        singleM3 = singleM3 * Double.parseDouble(quantity.getText().toString());

                        etTotalM3.setText(itemValueFormatter(""+singleM3));

                    } else if (!etTotalM3.getText().toString().matches("") && !etTotalM3.getText().toString().matches("\\.") && !etTotalM3.getText().toString().matches("0")) {

                        double totalM3 = Double.parseDouble(etTotalM3.getText().toString());
                        totalM3 = totalM3 / qnt;

                        String result = itemValueFormatter(""+totalM3);
                        etSingleM3.setText(result.matches("Infinity") ? "" + 0 : result);

                    }
                } else {

                    // With cubic measurement type "1", quantity only multiplies an existing single
                    // m3 into the total, and does nothing when volume is locked; single m3 is
                    // never derived from the total in this case.
                    if (!etSingleM3.getText().toString().matches("") && !etSingleM3.getText().toString().matches("\\.") && !etSingleM3.getText().toString().matches("0")) {

                        if (!pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {

                            double singleM3 = Double.parseDouble(etSingleM3.getText().toString());
                            singleM3 = singleM3 * Double.parseDouble(quantity.getText().toString());

                            etTotalM3.setText(itemValueFormatter(""+singleM3));
                        }

                    }

                }


            }
        }

        if (tag.matches("ST")) {

            // On single tonne edits, a locked weight solves quantity = fixed tonnes / single. When
            // the cubic type is not "1" and volume is locked, single m3 = fixed m3 / that
            // unrounded quantity. Fixed 2.5 t, single 0.5 and fixed 1.0 m3 give quantity 5.000 and
            // single m3 0.200.
            if (!etSingleTonne.getText().toString().matches("") && !etSingleTonne.getText().toString().matches("\\.") && etSingleTonne.hasFocus()) {

                double singleTonne = Double.parseDouble(etSingleTonne.getText().toString());

                if (pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {
                    double temp = fixedTotalTonnes / singleTonne;

                    String result = itemValueFormatter(""+temp);

                    if (result.matches("Infinity")) {
                        quantity.setText("" + 0);
                    } else {
                        quantity.setText("" + result);
                    }

                    if (!pickupItemDetailData.getCubicMeasurementType().matches("1") && pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {

                        result = itemValueFormatter(""+fixedTotalM3/temp);
                        if (result.matches("Infinity")) {
                            etSingleM3.setText("" + 0);
                        } else {
                            etSingleM3.setText("" + result);
                        }
                    }

                } else {

                    // With weight unlocked, only the total is refreshed, and only when quantity is
                    // filled and not "0".
                    if (!quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.") && !quantity.getText().toString().matches("0")) {

                        String result = itemValueFormatter("" + Double.parseDouble(quantity.getText().toString()) * singleTonne);
                        if (result.matches("Infinity")) {
                            etTotalTonne.setText("" + 0);
                        } else {
                            etTotalTonne.setText(result);
                        }
                    }
                }


            }
        }
        if (tag.matches("SM")) {

            if (!etSingleM3.getText().toString().matches("") && !etSingleM3.getText().toString().matches("\\.") && etSingleM3.hasFocus()) {

                double singleM3 = Double.parseDouble(etSingleM3.getText().toString());

                // This mirrors the single tonne branch for volume. A locked volume solves quantity
                // = fixed m3 / single m3, and a locked weight then sets single tonne from that
                // quantity; this branch has no cubic-type check.
                if (pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {
                    double temp = fixedTotalM3 / singleM3;

                    String result = itemValueFormatter(""+temp);

                    if (result.matches("Infinity")) {
                        quantity.setText("" + 0);
                    } else {
                        quantity.setText("" + result);
                    }

                    if (pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {

                        result = itemValueFormatter(""+fixedTotalTonnes/temp);
                        if (result.matches("Infinity")) {
                            etSingleTonne.setText("" + 0);
                        } else {
                            etSingleTonne.setText("" + result);
                        }
                    }

                } else {
                    // Unlike the single tonne branch, a quantity of "0" is accepted here and gives
                    // a total of 0.000.
                    if (!quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.")) {

                        String result = itemValueFormatter("" + Double.parseDouble(quantity.getText().toString()) * singleM3);
                        if (result.matches("Infinity")) {
                            etTotalM3.setText("" + 0);
                        } else {
                            etTotalM3.setText(result);
                        }
                    }
                }


            }
        }
        if (tag.matches("TT")) {

            if (!etTotalTonne.getText().toString().matches("") && !etTotalTonne.getText().toString().matches("\\.")) {

                // Total tonne edits act only when weight is unlocked, the kg-per-unit type is "1"
                // and this field has focus. Quantity is solved as total / single tonne; 3 / 0.5
                // gives 6.000.
                if (!pickupItemDetailData.getIsTotalWeightLocked().matches("1") && pickupItemDetailData.getKgPerUnitType().matches("1") && etTotalTonne.hasFocus()) {

                    if (!etSingleTonne.getText().toString().matches("") && !etSingleTonne.getText().toString().matches("\\.")) {

                        double singleTonne = Double.parseDouble(etSingleTonne.getText().toString());

                        double temp = Double.parseDouble(etTotalTonne.getText().toString());
                        temp = temp / singleTonne;

                        String result = itemValueFormatter(""+temp);

                        if (result.matches("Infinity")) {
                            quantity.setText("" + 0);
                        } else {
                            quantity.setText("" + result);
                        }
                    }


                    // Quantity is read back from its field after any rewrite above, so total m3
                    // uses the three-decimal quantity rather than the raw quotient.
                    if (!pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {

                        if (!etSingleM3.getText().toString().matches("") && !etSingleM3.getText().toString().matches("\\.") && !quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.")) {

                            String result = itemValueFormatter(""+Double.parseDouble(quantity.getText().toString()) * Double.parseDouble(etSingleM3.getText().toString()));
                            if (result.matches("Infinity")) {
                                etTotalM3.setText("" + 0);
                            } else {
                                etTotalM3.setText(result);
                            }
                        }

                    }


                }
            }
        }
        if (tag.matches("TM")) {

            // Total m3 edits keep quantity and solve single m3 = total / quantity, the opposite of
            // the total tonne branch, which changes quantity. A locked volume blocks the whole
            // branch.
            if (!pickupItemDetailData.getIsTotalVolumeLocked().matches("1") && !etTotalM3.getText().toString().matches("") && !etTotalM3.getText().toString().matches("\\.") && etTotalM3.hasFocus()) {

                if (!quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.")) {


                    double qnt = Double.parseDouble(quantity.getText().toString());

                    double temp = Double.parseDouble(etTotalM3.getText().toString());
                    temp = temp / qnt;

                    String result = itemValueFormatter(""+temp);

                    if (result.matches("Infinity")) {
                        etSingleM3.setText("" + 0);
                    } else {
                        etSingleM3.setText("" + result);
                    }
                }


                // Total tonne is then refreshed from quantity times single tonne unless weight is
                // locked.
                if (!pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {

                    if (!etSingleTonne.getText().toString().matches("") && !etSingleTonne.getText().toString().matches("\\.") && !quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.")) {

                        String result = itemValueFormatter(""+Double.parseDouble(quantity.getText().toString()) * Double.parseDouble(etSingleTonne.getText().toString()));
                        if (result.matches("Infinity")) {
                            etTotalTonne.setText("" + 0);
                        } else {
                            etTotalTonne.setText(result);
                        }
                    }

                }


            }
        }
        // The three dimension blocks run for any tag and differ only in which field must have
        // focus. Each calls calculateDimensionsWithQuantity once length, width and height are all
        // filled; only one view holds focus, so at most one block fires per edit.
        if (etLength != null) {

            if (!etLength.getText().toString().matches("") && !etLength.getText().toString().matches("\\.") && etLength.hasFocus()) {

                if (etWidth != null) {

                    if (!etWidth.getText().toString().matches("") && !etWidth.getText().toString().matches("\\.")) {

                        if (etHeight != null) {

                            if (!etHeight.getText().toString().matches("") && !etHeight.getText().toString().matches("\\.")) {

                                calculateDimensionsWithQuantity(fixedTotalM3, fixedTotalTonnes);

                            }
                        }


                    }


                }


            }

        }
        if (etWidth != null) {

            if (!etWidth.getText().toString().matches("") && !etWidth.getText().toString().matches("\\.") && etWidth.hasFocus()) {

                if (etLength != null) {

                    if (!etLength.getText().toString().matches("") && !etLength.getText().toString().matches("\\.")) {

                        if (etHeight != null) {

                            if (!etHeight.getText().toString().matches("") && !etHeight.getText().toString().matches("\\.")) {

                                calculateDimensionsWithQuantity(fixedTotalM3, fixedTotalTonnes);

                            }
                        }


                    }


                }


            }


        }
        if (etHeight != null) {

            if (!etHeight.getText().toString().matches("") && !etHeight.getText().toString().matches("\\.") && etHeight.hasFocus()) {

                if (etLength != null) {

                    if (!etLength.getText().toString().matches("") && !etLength.getText().toString().matches("\\.")) {

                        if (etWidth != null) {

                            if (!etWidth.getText().toString().matches("") && !etWidth.getText().toString().matches("\\.")) {

                                calculateDimensionsWithQuantity(fixedTotalM3, fixedTotalTonnes);

                            }
                        }


                    }


                }


            }


        }

    }

/**
 * Sets single m3 from the dimensions: 100 × 50 × 40 gives 200000 / 1000000 = 0.200. A locked
 * volume then solves quantity, and single tonne too if weight is locked; otherwise total m3 =
 * single m3 × quantity. With a non-zero fixed volume, a zero dimension shows quantity as 0 and
 * single tonne as 0.000, since fixed tonnes / Infinity is 0.
 */
private void calculateDimensionsWithQuantity(double fixedTotalM3, double fixedTotalTonnes)
{

    double width = Double.parseDouble(etWidth.getText().toString());
    double height = Double.parseDouble(etHeight.getText().toString());
    double lenght = Double.parseDouble(etLength.getText().toString());

    // dimensions are in cm, volume in m3
    double m3 = lenght * width * height / 1000000;

    String result = itemValueFormatter(""+m3);

    etSingleM3.setText(result);

    if (pickupItemDetailData.getIsTotalVolumeLocked().matches("1")) {

        // With volume locked, quantity = fixed m3 / single m3, e.g. 1.0 / 0.2 = 5. When weight is
        // locked too, single tonne = fixed tonnes / quantity, using the unrounded quantity.
        double qnt = fixedTotalM3 / m3;

        result = itemValueFormatter(""+qnt);
        if (result.matches("Infinity")) {
            quantity.setText("" + 0);
        } else {
            quantity.setText(result);
        }

        if (pickupItemDetailData.getIsTotalWeightLocked().matches("1")) {
            double mass = fixedTotalTonnes / qnt;

            result = itemValueFormatter(""+mass);
            if (result.matches("Infinity")) {
                etSingleTonne.setText("" + 0);
            } else {
                etSingleTonne.setText("" + result);
            }
        }


    } else {
        // The product uses the unrounded m3, not the three-decimal text just written to single m3;
        // 0.2 × 3 gives 0.600.
        if (!quantity.getText().toString().matches("") && !quantity.getText().toString().matches("\\.")) {

            m3 = m3 * Double.parseDouble(quantity.getText().toString());
            etTotalM3.setText("" + itemValueFormatter("" + m3));
        }
    }

}

    /**
     * Rounds to three decimals with a dot separator. "Infinity" passes through as "Infinity",
     * which callers replace with 0. "" and "." are returned unchanged.
     */
    private String itemValueFormatter(String value)
    {
        // Locale.US keeps the dot separator on any device locale, so the text can be read back by
        // parseDouble in later edits; 0.6254 becomes "0.625".
        String text = "";
        if(!value.matches("")&& !value.equals(".")){
            text = String.format(Locale.US, "%.3f", Double.parseDouble(value));
        }
        if(!text.matches(""))
        {
            return text;
        }
        return value;

    }
}
