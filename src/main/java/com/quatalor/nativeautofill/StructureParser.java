/*
 * Walks every window of an AssistStructure depth-first and keeps the nodes that take text and have
 * an autofill id. A fill pass records each such field's id, hints, view id and hint text. A save
 * pass records the non-empty text typed into each one. Both passes number fields in the same
 * traversal order, so "f" plus a position links a saved value to its field metadata. parseForSave
 * runs the fill pass first if it has not run yet.
 */
package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.view.View;
import android.view.autofill.AutofillValue;

import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

/**
 * Reads an app's screen as the OS hands it over: the fields that take text (with their hints) for
 * a fill, and the values typed into them for a save.
 */
public class StructureParser {

    private final AssistStructure structure;
    private AutofillFieldMetadataCollection autofillFields;
    private FilledAutofillFieldCollection clientFormData;

    public StructureParser(AssistStructure structure) {
        this.structure = structure;
    }

    public String getPackageName() {
        return structure.getActivityComponent().getPackageName();
    }

    public void parseForFill(Context context) {
        // A fresh collection is made on each call, so parsing again replaces the earlier fields
        // instead of appending to them.
        autofillFields = new AutofillFieldMetadataCollection();
        parse(false);
    }

    public void parseForSave(Context context) {
        // Metadata is built only if missing; an earlier fill pass is reused rather than rebuilt.
        if (autofillFields == null) {
            parseForFill(context);
        }
        clientFormData = new FilledAutofillFieldCollection();
        parse(true);
    }

    private void parse(boolean forSave) {
        // The counter carries across windows. For example, two fields in the first window and one
        // in the second become f0, f1 and f2.
        int position = 0;
        for (int i = 0; i < structure.getWindowNodeCount(); i++) {
            position = parse(structure.getWindowNodeAt(i).getRootViewNode(), forSave, position);
        }
    }

    /** A text field is fillable; its position counts the fields before it. */
    private int parse(AssistStructure.ViewNode node, boolean forSave, int position) {
        if (node.getAutofillType() == View.AUTOFILL_TYPE_TEXT && node.getAutofillId() != null) {
            // A node without hints gets an empty array, so later loops over hints need no null
            // check.
            String[] hints = node.getAutofillHints() == null ? new String[0] : node.getAutofillHints();
            if (forSave) {
                AutofillValue value = node.getAutofillValue();
                // Empty or non-text values are skipped, but the position still advances below, so
                // later fields keep the same numbers they had in the fill pass.
                if (value != null && value.isText() && value.getTextValue().length() > 0) {
                    clientFormData.add("f" + position, hints, value.getTextValue().toString());
                }
            } else {
                autofillFields.add(new AutofillFieldMetadataCollection.Field(node.getAutofillId(), hints,
                        node.getIdEntry(), node.getHint() == null ? null : node.getHint().toString()));
            }
            position++;
        }
        // Children are visited after the node itself, so a parent that takes text is numbered
        // before its descendants.
        for (int i = 0; i < node.getChildCount(); i++) {
            position = parse(node.getChildAt(i), forSave, position);
        }
        return position;
    }

    public AutofillFieldMetadataCollection getAutofillFields() {
        return autofillFields;
    }

    public FilledAutofillFieldCollection getClientFormData() {
        return clientFormData;
    }
}
