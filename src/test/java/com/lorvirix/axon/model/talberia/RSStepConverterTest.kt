/*
 * Checks that RSStepConverter maps each Lorvirix step type to its RS counterpart in input order,
 * leaves out disabled steps and copies the fields the RS steps need. The indexes in the spot
 * checks count in the output list, not the input list. A plain Step built with a null second
 * argument must raise IllegalArgumentException.
 */
package com.lorvirix.axon.model.talberia

import com.lorvirix.axon.model.step.*
import com.lorvirix.axon.model.talberia.steps.completion.*
import com.lorvirix.axon.model.talberia.steps.instruction.*
import com.lorvirix.axon.model.talberia.steps.numeric.RSNumericStep
import com.lorvirix.axon.model.talberia.steps.picker.value.RSValuePickerStep
import com.lorvirix.axon.model.talberia.steps.review.RSReviewStep
import com.lorvirix.axon.model.talberia.steps.scale.continuous.RSContinuousScaleStep
import com.lorvirix.axon.model.talberia.steps.text.RSTextStep
import com.lorvirix.cortex.model.ObjectId
import com.lorvirix.cortex.model.contextobjects.Facet
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import org.talberia.backbone.step.FormStep as RSFormStep

@RunWith(RobolectricTestRunner::class)
class RSStepConverterTest {
    private fun id(v: String) = ObjectId(v)

    @Test
    fun convertsAllTypesInOrderWithoutDisabled() {
        // The same Facet object is later checked by identity on the instruction step, so it must
        // be passed on, not copied.
        val f = Facet("bt", "bt.png", "http://h/bt.png")
        val ch = listOf(TextChoice("Yes", "y", "always"))
        // The disabled email step off is the ninth input, so from the next email step on each
        // output index is one less than its input index; the numeric minimum 16777217 is one above
        // 2^24 and becomes 16777216 as a Float.
        val r = RSStepConverter().convertLorvirixStepsToRsSteps(listOf(
            AutocompleteStep(id("ac")), BarcodeScannerStep(id("bc")), BooleanStep(id("bo")),
            CompletionStep(id("co")).apply { success = true },
            ConsentReviewStep(id("cr")), ConsentSectionStep(id("cs")),
            ContinuousScaleStep(id("sc")).apply { maximumValue = 5f },
            DateStep(id("da")), EmailStep(id("off")).apply { isDisabled = true }, EmailStep(id("em")),
            FormStep(id("fo"), listOf(EmailStep(id("f1")), TextStep(id("f2")).apply { isDisabled = true }, NumericStep(id("f3"))))
                .apply { text = "Form"; deviceType = "bp"; isOptional = true },
            FormSectionStep(id("fs")), GoogleFitPermissionsStep(id("gf")), ImageCaptureStep(id("ic")),
            ImageChoiceStep(id("ih"), listOf(f)),
            InstructionStep(id("in")).apply { file = f; isBluetoothCheckStep = true },
            IntegerScaleStep(id("is")), LocationStep(id("lo")),
            NumericStep(id("nu")).apply { minimum = 16777217.0; decimal = true },
            ReviewStep(id("re"), listOf(BooleanStep(id("r1")), EmailStep(id("r2")).apply { isDisabled = true })).apply { description = "Sure?" },
            TextChoiceStep(id("tc"), ch), TextScaleStep(id("ts"), ch),
            TextStep(id("te")).apply { maximumLength = 12; text = "T"; description = "D"; question = "Q"; key = "K"; defaultValue = "x"; isHidden = true },
            TimeIntervalStep(id("ti")).apply { key = "sleep" }, TimeOfDayStep(id("td")), ValuePickerStep(id("vp"), ch),
            WebViewStep(id("wv")).apply { text = "Web"; description = "W" }))

        // Class names with RS and Step stripped; the consent review, consent section and date
        // steps map to ConsentSignature, ConsentDocument and DateTime.
        assertEquals("Autocomplete BarcodeScanner Boolean Completion ConsentSignature ConsentDocument ContinuousScale " +
            "DateTime Email Form FormSection GoogleFitPermissions ImageCapture ImageChoice Instruction IntegerScale " +
            "Location Numeric Review TextChoice TextScale Text TimeInterval TimeOfDay ValuePicker WebView",
            r.joinToString(" ") { it.javaClass.simpleName.removePrefix("RS").removeSuffix("Step") })
        assertEquals("ac bc bo co cr cs sc da em fo fs gf ic ih in is lo nu re tc ts te ti td vp wv", r.joinToString(" ") { it.identifier })

        val c = r[3] as RSCompletionStep
        assertTrue(c.success && c.isCompletionStep)
        // A completion step must report isCompletionStep and use the completion layout.
        assertEquals(RSCompletionLayout::class.java, c.getStepLayoutClass())
        (r[6] as RSContinuousScaleStep).run { assertEquals(5f, maximumValue); assertEquals(0f, minimumValue) }
        (r[9] as RSFormStep).run {
            // The disabled child f2 is dropped inside the form, while the review step keeps its
            // disabled child r2.
            assertEquals(listOf("f1", "f3"), formSteps.map { it.identifier })
            assertTrue(title == "Form" && deviceType == "bp" && isOptional)
        }
        (r[14] as RSInstructionStep).run { assertTrue(facet === f && isBluetoothCheckStep && getStepLayoutClass() == RSInstructionLayout::class.java) }
        (r[17] as RSNumericStep).run { assertEquals(16777216f, minimum); assertTrue(decimal) }
        (r[18] as RSReviewStep).run { assertEquals(listOf("r1", "r2"), steps.map { it.identifier }); assertEquals("Sure?", question) }
        (r[21] as RSTextStep).run {
            // The text step's text becomes title and its description becomes text, and
            // defaultValue lands in hiddenDefaultValue.
            assertEquals(listOf("T", "D", "Q", "K", "x"), listOf(title, text, question, key, hiddenDefaultValue))
            assertTrue(maximumLength == 12 && isHidden && answerFormat != null)
        }
        assertEquals("sleep", r[22].key)
        (r[24] as RSValuePickerStep).choices.single().run { assertEquals(listOf<Any?>("Yes", "y", "always"), listOf(text, value, detailText)) }
        // The same shift holds for the web view: text to title, description to text.
        assertTrue(r[25].title == "Web" && r[25].text == "W")
        // Throws NotSerializableException if any converted step holds a non-serializable object;
        // ArrayList itself is serializable, so only the steps are tested.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(ArrayList(r))
    }

    @Test(expected = IllegalArgumentException::class)
    fun rejectsAStepWithoutType() {
        RSStepConverter().convertLorvirixStepsToRsSteps(listOf(Step(id("x"), null)))
    }
}
