/*
 * Tests FormContainer and its input views under Robolectric, inside a freshly set-up
 * AppCompatActivity whose content view is the container. fillForm is checked to turn an array of
 * FormCreatorBean entries into one child view per known form type, in array order. Values are then
 * read back through getCheckedFormValue and getUncheckedFormValue at three points: as filled,
 * after edits made through the views and their picker dialogs, and after clearForm. The smaller
 * tests cover the required-field check, reading XML attributes and the switch's readonly flag.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.ui.form.bean.PickerBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormContainerTest {
    private AppCompatActivity activity;
    private FormContainer form;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the container is
        // attached to a live window and the picker dialogs its views open can be shown.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        form = new FormContainer(activity);
        activity.setContentView(form);
    }

    /**
     * The label is set equal to the name. The value may be null, and inputType passes straight
     * through; the test gives 0 wherever it sets no input type.
     */
    private static FormCreatorBean bean(String type, String name, String value, int inputType) {
        FormCreatorBean b = new FormCreatorBean();
        b.setFormType(type);
        b.setName(name);
        b.setLabel(name);
        b.setValue(value);
        b.setInputType(inputType);
        return b;
    }

    /** Sets the pickers of the shown picker dialog (left to right) and presses OK. */
    private static void pick(int... values) {
        // Acts on whichever AlertDialog was shown last. Values go to the NumberPickers in the
        // depth-first order collect finds them, so pick(2024, 3, 15) on the date dialog sets its
        // pickers left to right.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) pickers.get(i).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets posted work from the OK click reach the field before the
        // next assertion reads it.
        shadowOf(getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> out) {
        // The walk is depth-first and does not descend into a NumberPicker's own children, so each
        // picker is added once.
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void fillFormBuildsEachFieldAndCollectsEditedValues() throws Exception {
        // SORT_KEY gets its options as key/label PickerBean pairs with "AREA" preselected. LEVEL
        // gets a comma-separated options string and no value.
        FormCreatorBean sort = bean("option", "SORT_KEY", "AREA", 0);
        sort.setOptionList(Arrays.asList(new PickerBean("NAME", "名称"), new PickerBean("AREA", "面积")));
        FormCreatorBean level = bean("option", "LEVEL", null, 0);
        level.setOptions("一级,二级");
        // Seven beans go in but only six kinds are expected below, so the trailing "chart" bean
        // must produce no child view.
        form.fillForm(new FormCreatorBean[]{bean("text", "NAME", "abc", InputType.TYPE_CLASS_TEXT),
                bean("range", "AREA", "1,5", 0), bean("time", "DAY", null, FormTimePickerInputView.TYPE_DATE),
                sort, level, bean("switch", "OPEN", "1", 0), bean("chart", "SKIPPED", null, 0)});

        Class<?>[] kinds = {FormEditInputView.class, FormRangeInputView.class, FormTimePickerInputView.class,
                FormOptionsPickerInputView.class, FormOptionsPickerInputView.class, FormSwitchInputView.class};
        assertEquals(kinds.length, form.getChildCount());
        for (int i = 0; i < kinds.length; i++) assertEquals(kinds[i], form.getChildAt(i).getClass());

        // Each value is keyed by the bean's name. The range also yields AREA_Min and AREA_Max as
        // doubles parsed from "1,5", giving 1.0 and 5.0. A time with a null value reads as "". The
        // option stores its key "AREA" while its view shows the label "面积". The switch's "1" reads
        // as true.
        HashMap<String, Object> values = form.getCheckedFormValue();
        assertEquals("abc", values.get("NAME"));
        assertEquals("1,5", values.get("AREA"));
        assertEquals(1.0, values.get("AREA_Min"));
        assertEquals(5.0, values.get("AREA_Max"));
        assertEquals("", values.get("DAY"));
        assertEquals("AREA", values.get("SORT_KEY"));
        assertEquals("面积", ((FormOptionsPickerInputView) form.getChildAt(3)).getContent());
        assertEquals(true, values.get("OPEN"));

        ((EditText) form.getChildAt(0).findViewById(R.id.form_selector_input_edit)).setText("xyz");
        // Clicking each picker row opens its dialog. For SORT_KEY, index 0 selects "NAME"; for
        // LEVEL, index 1 selects "二级". The final row tap flips the switch from true to false.
        form.getChildAt(2).performClick();
        pick(2024, 3, 15);
        form.getChildAt(3).performClick();
        pick(0);
        form.getChildAt(4).performClick();
        pick(1);
        form.getChildAt(5).performClick();

        values = form.getUncheckedFormValue();
        assertEquals("xyz", values.get("NAME"));
        // Only the trimmed text of the date value is compared.
        assertEquals("2024-03-15", values.get("DAY").toString().trim());
        assertEquals("NAME", values.get("SORT_KEY"));
        assertEquals("二级", values.get("LEVEL"));
        assertEquals(false, values.get("OPEN"));

        // clearForm empties the text and leaves the range as "," with no AREA_Min. SORT_KEY still
        // reads "NAME" and OPEN still reads false, so those two keep their edited values through
        // the clear.
        form.clearForm();
        values = form.getUncheckedFormValue();
        assertEquals("", values.get("NAME"));
        assertEquals(",", values.get("AREA"));
        assertNull(values.get("AREA_Min"));
        assertEquals("NAME", values.get("SORT_KEY"));
        assertEquals(false, values.get("OPEN"));
    }

    @Test
    public void requiredEmptyFieldStopsCollecting() {
        // The required edit field is added with no content.
        new FormEditInputView.Builder(activity).setName("user").setLabel("用户名").setRequired(true).addTo(form);
        try {
            // The checked read must throw for the empty required field. The message is the label
            // followed by "为必填项".
            form.getCheckedFormValue();
            fail();
        } catch (FormRequiredException e) {
            assertEquals("用户名为必填项", e.getMessage());
        }
        // The unchecked read returns null rather than throwing while a required field is empty.
        // Once content is set, it returns the map.
        assertNull(form.getUncheckedFormValue());
        ((FormEditInputView) form.getChildAt(0)).setContent("admin");
        assertEquals("admin", form.getUncheckedFormValue().get("user"));
    }

    @Test
    public void editInputReadsItsXmlAttributes() {
        // Attribute values are given as strings. The "129" inputType is expected to reach the
        // EditText as FormEditInputView.TYPE_PASSWORD_TEXT.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inputType, "129").addAttribute(R.attr.label, "密码")
                .addAttribute(R.attr.name, "pwd").addAttribute(R.attr.placeholder, "请输入密码")
                .addAttribute(R.attr.required, "true").build();
        FormEditInputView input = new FormEditInputView(activity, attrs);
        EditText edit = input.findViewById(R.id.form_selector_input_edit);
        assertEquals("pwd", input.getName());
        assertEquals("密码", input.getDisplayName());
        assertEquals("请输入密码", edit.getHint().toString());
        assertEquals(FormEditInputView.TYPE_PASSWORD_TEXT, edit.getInputType());
        assertTrue(input.isRequired());
        // Setting required also shows the form_required_label view.
        assertEquals(View.VISIBLE, input.findViewById(R.id.form_required_label).getVisibility());
    }

    @Test
    public void readonlySwitchKeepsItsValueOnRowTap() {
        // A new switch starts false. Row taps are ignored while it is readonly and toggle it once
        // readonly is cleared.
        FormSwitchInputView input = new FormSwitchInputView(activity);
        input.setReadonly(true);
        input.performClick();
        assertEquals(false, input.getValue());
        input.setReadonly(false);
        input.performClick();
        assertEquals(true, input.getValue());
    }
}
