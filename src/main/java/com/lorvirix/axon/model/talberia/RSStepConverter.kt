/*
 * Converts a list of Lorvirix step models into TalbeRia step objects, leaving out disabled ones.
 * The public entry point filters the list and passes each remaining step to one dispatcher. The
 * dispatcher switches on the step's type, casts the step to the matching model class and calls the
 * mapper for that type. Most mappers create the TalbeRia step and then copy fields across in an
 * apply block. Form and review steps hold child steps, so their mappers call the dispatcher again
 * on a new converter, which makes conversion recursive over nested steps.
 */
package com.lorvirix.axon.model.talberia

import com.lorvirix.axon.model.talberia.steps.autocomplete.RSAutocompleteStep
import com.lorvirix.axon.model.talberia.steps.bool.RSBooleanStep
import com.lorvirix.axon.model.talberia.steps.capture.barcode.RSBarcodeScannerStep
import com.lorvirix.axon.model.talberia.steps.capture.image.RSImageCaptureStep
import com.lorvirix.axon.model.talberia.steps.choice.image.RSImageChoiceStep
import com.lorvirix.axon.model.talberia.steps.choice.text.RSTextChoiceStep
import com.lorvirix.axon.model.talberia.steps.completion.RSCompletionStep
import com.lorvirix.axon.model.talberia.steps.consent.RSConsentDocumentStep
import com.lorvirix.axon.model.talberia.steps.consent.RSConsentSignatureStep
import com.lorvirix.axon.model.talberia.steps.email.RSEmailStep
import com.lorvirix.axon.model.talberia.steps.fit.permissions.RSGoogleFitPermissionsStep
import com.lorvirix.axon.model.talberia.steps.form.section.RSFormSectionStep
import com.lorvirix.axon.model.talberia.steps.instruction.RSInstructionStep
import com.lorvirix.axon.model.talberia.steps.location.RSLocationStep
import com.lorvirix.axon.model.talberia.steps.numeric.RSNumericStep
import com.lorvirix.axon.model.talberia.steps.picker.value.RSValuePickerStep
import com.lorvirix.axon.model.talberia.steps.review.RSReviewStep
import com.lorvirix.axon.model.talberia.steps.scale.continuous.RSContinuousScaleStep
import com.lorvirix.axon.model.talberia.steps.scale.integer.RSIntegerScaleStep
import com.lorvirix.axon.model.talberia.steps.scale.text.RSTextScaleStep
import com.lorvirix.axon.model.talberia.steps.text.RSTextStep
import com.lorvirix.axon.model.talberia.steps.time.date.RSDateTimeStep
import com.lorvirix.axon.model.talberia.steps.time.interval.RSTimeIntervalStep
import com.lorvirix.axon.model.talberia.steps.time.ofday.RSTimeOfDayStep
import com.lorvirix.axon.model.talberia.steps.webview.RSWebViewStep
import com.lorvirix.axon.model.step.AutocompleteStep
import com.lorvirix.axon.model.step.BarcodeScannerStep
import com.lorvirix.axon.model.step.BooleanStep
import com.lorvirix.axon.model.step.CompletionStep
import com.lorvirix.axon.model.step.ConsentReviewStep
import com.lorvirix.axon.model.step.ConsentSectionStep
import com.lorvirix.axon.model.step.ContinuousScaleStep
import com.lorvirix.axon.model.step.DateStep
import com.lorvirix.axon.model.step.EmailStep
import com.lorvirix.axon.model.step.FormSectionStep
import com.lorvirix.axon.model.step.FormStep
import com.lorvirix.axon.model.step.GoogleFitPermissionsStep
import com.lorvirix.axon.model.step.ImageCaptureStep
import com.lorvirix.axon.model.step.ImageChoiceStep
import com.lorvirix.axon.model.step.InstructionStep
import com.lorvirix.axon.model.step.IntegerScaleStep
import com.lorvirix.axon.model.step.LocationStep
import com.lorvirix.axon.model.step.NumericStep
import com.lorvirix.axon.model.step.ReviewStep
import com.lorvirix.axon.model.step.StepType
import com.lorvirix.axon.model.step.TextChoiceStep
import com.lorvirix.axon.model.step.TextScaleStep
import com.lorvirix.axon.model.step.TextStep
import com.lorvirix.axon.model.step.TimeIntervalStep
import com.lorvirix.axon.model.step.TimeOfDayStep
import com.lorvirix.axon.model.step.ValuePickerStep
import com.lorvirix.axon.model.step.WebViewStep
import org.talberia.backbone.answerformat.TextAnswerFormat
import org.talberia.backbone.model.Choice
import org.talberia.backbone.step.QuestionStep
import org.talberia.backbone.step.Step

/**
 * Turns Lorvirix step models into TalbeRia steps. It holds no state, so one instance can
 * convert any number of lists, and nested conversions can use fresh instances with the same
 * result.
 */
class RSStepConverter {

    /**
     * Builds a TalbeRia form from a Lorvirix form. It converts the form's enabled items into
     * question steps and copies the optional flag, device type and key. The Lorvirix text goes
     * both to the constructor and to title.
     */
    private fun toFormStep(step: FormStep): org.talberia.backbone.step.FormStep {
        // Every converted step uses id.stringRepresentation() as its identifier, so ids drive how
        // TalbeRia tells steps apart.
        val formStep = org.talberia.backbone.step.FormStep(step.id.stringRepresentation(), step.text, step.description)
        // The items go back through the dispatcher, so an item of any handled type, including
        // another form, is converted by its own mapper.
        val stepConverter = RSStepConverter()
        val stepList = mutableListOf<QuestionStep>()

        step.formItems.forEach {
            // Disabled items are left out here just as in the top-level list, so a form whose
            // items are all disabled gets an empty formSteps list.
            if (!it.isDisabled){
                // The result is cast to QuestionStep. If an item's mapper returns a step that is
                // not a QuestionStep, the cast throws ClassCastException and the whole conversion
                // stops.
                stepList.add(stepConverter.createRSStep(it) as QuestionStep)
            }
        }

        // Title is set only when the text is non-null, so a null text leaves whatever title the
        // constructor gave.
        step.text?.let { formStep.title = it }
        formStep.formSteps = stepList
        formStep.isOptional = step.isOptional
        formStep.deviceType = step.deviceType
        formStep.key = step.key

        return formStep
    }

    /**
     * Maps an autocomplete step. The completion list and custom string field replace the TalbeRia
     * values only when present, while matchAnywhere and restrictValue are copied directly into
     * matchAnywhere and restricted.
     */
    private fun toRsAutoCompleteStep(step: AutocompleteStep) : RSAutocompleteStep {
        return RSAutocompleteStep(step.id.stringRepresentation()).apply {
            step.completionTextList?.let {
                completionList = it
            }
            matchAnywhere = step.matchAnywhere
            restricted = step.restrictValue
            step.customStringField?.let {
                customStringField = it
            }
            isOptional = step.isOptional
            description = step.description
            text = step.text
            question = step.question
            key = step.key
            // The autocomplete step always gets a fresh text answer format, whatever the Lorvirix
            // step holds.
            answerFormat = TextAnswerFormat()
        }
    }

    /**
     * Maps a barcode scanner step. The Lorvirix text goes into stepText, and no description, title
     * or question is copied.
     */
    private fun toRsBarcodeScannerStep(step: BarcodeScannerStep) : RSBarcodeScannerStep {
        return RSBarcodeScannerStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional
            stepText = step.text
            accessibilityInstructions = step.accessibilityInstructions
            accessibilityHint = step.accessibilityHint
            key = step.key
        }
    }

    /**
     * Maps a yes/no question. The Lorvirix defaultValue is stored as hiddenDefaultValue next to
     * the isHidden flag, as the date, numeric and text mappers also do.
     */
    private fun toRsBooleanStep(step: BooleanStep) : RSBooleanStep{
        return RSBooleanStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional
            hiddenDefaultValue = step.defaultValue
            isHidden = step.isHidden
            // Question-style steps map Lorvirix description to TalbeRia text, and Lorvirix text
            // to title. The other question converters keep the same swap.
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a completion step. It copies the success and visible flags, and isCompletionStep(true)
     * is called after all the other fields are set.
     */
    private fun toRsCompletionStep(step: CompletionStep) : RSCompletionStep{
        return RSCompletionStep(step.id.stringRepresentation()).apply {
            success = step.success
            visible = step.visible
            description = step.description
            text = step.text
            key = step.key
            isCompletionStep(true)
        }
    }

    private fun toRsConsentDocumentStep(step: ConsentSectionStep): RSConsentDocumentStep {
        val consentDocumentStep = RSConsentDocumentStep(step.id.stringRepresentation())
        // The Lorvirix description is used as the consent HTML body, and nothing else from the step
        // is copied.
        consentDocumentStep.consentHTML = step.description
        return consentDocumentStep
    }

    private fun toRsConsentSignatureStep(step: ConsentReviewStep): RSConsentSignatureStep {
        // The signature step is built from the identifier alone. No other field of the Lorvirix
        // step is read.
        return RSConsentSignatureStep(step.id.stringRepresentation())
    }

    /**
     * Maps a continuous scale. Lorvirix fractionDigit lands in fractionDigitValue, and the
     * end-point descriptions and images are assigned even when they are null.
     */
    private fun toRsContinuousScaleStep(step: ContinuousScaleStep) : RSContinuousScaleStep {
        return RSContinuousScaleStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional
            text = step.description
            title = step.text
            question = step.question
            // Optional numeric bounds are only copied when present, so a null keeps the
            // TalbeRia step's own default instead of clearing it.
            step.defaultValue?.let {
                defaultValue = it
            }
            step.minimumValue?.let {
                minimumValue = it
            }
            step.maximumValue?.let {
                maximumValue = it
            }
            step.fractionDigit?.let {
                fractionDigitValue = it
            }
            minimumDescription = step.minimumDescription
            maximumDescription = step.maximumDescription
            // presentationStyleVertical maps to verticalLayout, the same as in the integer and
            // text scale mappers.
            verticalLayout = step.presentationStyleVertical
            minimumImage = step.minimumImage
            maximumImage = step.maximumImage
            key = step.key
        }
    }

    /**
     * Maps a date question. The date-only flag, both bounds, the default date and the placeholder
     * are assigned directly, without the null guards the scale mappers use.
     */
    private fun toRsDateTimeStep(step: DateStep) : RSDateTimeStep {
        return RSDateTimeStep(step.id.stringRepresentation()).apply {
            isDateOnly = step.isDateOnly
            defaultDate = step.defaultDate
            minDate = step.minimumDate
            maxDate = step.maximumDate
            placeholder = step.placeholder
            isOptional = step.isOptional
            isHidden = step.isHidden
            text = step.description
            title = step.text
            question = step.question
            // defaultDate above and defaultValue here are separate fields: defaultValue becomes
            // hiddenDefaultValue, as in the boolean mapper.
            hiddenDefaultValue = step.defaultValue
            key = step.key
        }
    }

    /**
     * Maps an email question with the usual description-to-text and text-to-title swap, plus a
     * placeholder.
     */
    private fun toRsEmailStep(step: EmailStep) : RSEmailStep {
        return RSEmailStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional
            placeholder = step.placeholder
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a form section header. Only text and key are copied, and text stays text here rather
     * than being swapped to title.
     */
    private fun toRsFormSectionStep(step: FormSectionStep) : RSFormSectionStep {
        return RSFormSectionStep(step.id.stringRepresentation()).apply {
            text = step.text
            key = step.key
        }
    }

    /**
     * Maps a Google Fit permission step, passing the permissions value through unchanged.
     */
    private fun toRsGoogleFitPermissionsStep(step: GoogleFitPermissionsStep) : RSGoogleFitPermissionsStep {
        return RSGoogleFitPermissionsStep(step.id.stringRepresentation()).apply {
            // Both title and text come from the Lorvirix text, and description is copied as is.
            title = step.text
            permissions = step.permissions
            isOptional = step.isOptional
            description = step.description
            text = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps an image capture step. The template file is set as templateImage only when present, and
     * the camera choice is read from useFrontFacingCamera().
     */
    private fun toRsImageCaptureStep(step: ImageCaptureStep) : RSImageCaptureStep {
        return RSImageCaptureStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional

            step.templateFile?.let {
                templateImage = it
            }
            accessibilityInstructions = step.accessibilityInstructions
            accessibilityHint = step.accessibilityHint
            useFrontCamera = step.useFrontFacingCamera()
            description = step.description
            text = step.text
            key = step.key
        }
    }

    /**
     * Maps an image choice question. The choices list goes into the constructor rather than being
     * set as a property.
     */
    private fun toRsImageChoiceStep(step: ImageChoiceStep) : RSImageChoiceStep {
        return RSImageChoiceStep(step.id.stringRepresentation(),step.imageChoices).apply {
            isOptional = step.isOptional
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps an instruction step without the title swap: description and text keep their names. An
     * attached file, when present, is stored as facet.
     */
    private fun toRsInstructionStep(step: InstructionStep) : RSInstructionStep {
        return RSInstructionStep(step.id.stringRepresentation()).apply {
            description = step.description
            text = step.text
            isBluetoothCheckStep = step.isBluetoothCheckStep
            key = step.key

            step.file?.let {
                facet = it
            }
        }
    }

    /**
     * Maps an integer scale. Default, minimum, maximum and step size are copied only when
     * non-null. For example, a Lorvirix step with minimumValue 0, maximumValue 10 and no stepSize
     * keeps TalbeRia's own step size.
     */
    private fun toRsIntegerScaleStep(step: IntegerScaleStep) : RSIntegerScaleStep {
        return RSIntegerScaleStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional

            step.defaultValue?.let {
                defaultValue = it
            }
            step.minimumValue?.let {
                minimumValue = it
            }
            step.maximumValue?.let {
                maximumValue = it
            }
            minimumDescription = step.minimumDescription
            maximumDescription = step.maximumDescription
            verticalLayout = step.presentationStyleVertical
            step.stepSize?.let {
                stepSize = it
            }
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a location question. The current-location setting is read from useCurrentLocation().
     */
    private fun toRsLocationStep(step: LocationStep) : RSLocationStep {
        return RSLocationStep(step.id.stringRepresentation()).apply {
            useCurrentLocation = step.useCurrentLocation()
            isOptional = step.isOptional
            placeholder = step.placeholder
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a numeric question. It always passes a new TextAnswerFormat to the constructor,
     * whatever the Lorvirix step holds.
     */
    private fun toRsNumericStep(step: NumericStep) : RSNumericStep {
        return RSNumericStep(step.id.stringRepresentation(), TextAnswerFormat()).apply {
            // Bounds are converted to Float, so a minimum of 5 becomes 5.0f. A missing bound
            // leaves the TalbeRia step's default in place.
            step.minimum?.let {
                minimum = it.toFloat()
            }
            step.maximum?.let {
                maximum = it.toFloat()
            }
            // Whether decimals are allowed comes from useDecimal(), and units are copied as they
            // are.
            decimal = step.useDecimal()
            units = step.units
            isOptional = step.isOptional
            isHidden = step.isHidden
            placeholder = step.placeholder
            text = step.description
            title = step.text
            question = step.question
            hiddenDefaultValue = step.defaultValue
            key = step.key
        }
    }

    /**
     * Maps a review step that wraps other steps.
     */
    private fun toRsReviewStep(reviewStep: ReviewStep) : RSReviewStep {
        val rsReviewStep = RSReviewStep(reviewStep.id.stringRepresentation())
        // The wrapped steps go back through the dispatcher in list order and are appended to the
        // review step's own steps list. Unlike the top-level and form lists, isDisabled is not
        // checked here, so a disabled wrapped step is still converted.
        val stepConverter = RSStepConverter()
        reviewStep.steps.forEach {
            rsReviewStep.steps.add(stepConverter.createRSStep(it))
        }
        // The title comes from the Lorvirix text.
        rsReviewStep.title = reviewStep.text
        // The Lorvirix description is carried as the review step's question, not its text.
        rsReviewStep.question = reviewStep.description

        return rsReviewStep
    }

    /**
     * Maps a text choice question. The choices go to the constructor, and allowMultiples() sets
     * whether more than one may be picked.
     */
    private fun toRsTextChoiceStep(step: TextChoiceStep) : RSTextChoiceStep {
        return RSTextChoiceStep(step.id.stringRepresentation(), step.textChoices).apply {
            allowMultiples = step.allowMultiples()
            isOptional = step.isOptional
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a text scale. The labels go to the constructor, and defaultIndex is set only when
     * present, which otherwise leaves the TalbeRia default.
     */
    private fun toRsTextScaleStep(step: TextScaleStep) : RSTextScaleStep {
        return RSTextScaleStep(step.id.stringRepresentation(), step.textChoices).apply {
            isOptional = step.isOptional
            step.defaultIndex?.let {
                defaultIndex = it
            }
            verticalLayout = step.presentationStyleVertical
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a free-text question with a fresh TextAnswerFormat. The length limit, validation regex
     * and invalid message are set only when non-null.
     */
    private fun toRsTextStep(step: TextStep) : RSTextStep{
        return RSTextStep(step.id.stringRepresentation(), TextAnswerFormat()).apply {
            step.maximumLength?.let {
                // The maximum length goes through its string form, so a value that prints as 140
                // becomes 140. A value whose string is not an integer would throw
                // NumberFormatException.
                maximumLength = it.toString().toInt()
            }
            step.validationRegex?.let {
                validationRegex = it
            }
            step.invalidMessage?.let {
                invalidMessage = it
            }
            // The remaining flags and the account mapping are copied directly, and the default
            // value again becomes hiddenDefaultValue.
            allowMultipleLines = step.allowMultipleLines()
            isOptional = step.isOptional
            isHidden = step.isHidden
            isSecure = step.isSecure
            accountMapping = step.accountMapping
            placeholder = step.placeholder
            text = step.description
            title = step.text
            question = step.question
            hiddenDefaultValue = step.defaultValue
            key = step.key
        }
    }

    /**
     * Maps a time interval question. Default interval and step size are copied only when non-null,
     * and placeholder is assigned directly.
     */
    private fun toRsTimeIntervalStep(mdStep: TimeIntervalStep) : RSTimeIntervalStep {
        return RSTimeIntervalStep(mdStep.id.stringRepresentation()).apply {
            isOptional = mdStep.isOptional
            placeholder = mdStep.placeholder
            mdStep.defaultInterval?.let {
                defaultInterval = it
            }
            mdStep.stepSize?.let {
                stepSize = it
            }
            text = mdStep.description
            title = mdStep.text
            question = mdStep.question
            key = mdStep.key
        }
    }

    /**
     * Maps a time-of-day question. Default hour and minute are copied directly, without null
     * guards.
     */
    private fun toRsTimeOfDayStep(step: TimeOfDayStep) : RSTimeOfDayStep{
        return RSTimeOfDayStep(step.id.stringRepresentation()).apply {
            isOptional = step.isOptional
            placeholder = step.placeholder
            defaultHour = step.defaultHour
            defaultMinute = step.defaultMinute
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a value picker by rebuilding its text choices as TalbeRia Choice objects.
     */
    private fun toRsValuePickerStep(step: ValuePickerStep) : RSValuePickerStep {
        val valuePickerChoices : MutableList<Choice<Any>> = mutableListOf()

        // Each Lorvirix choice passes its text, value and detail text, in that order, to one
        // Choice, and the list order is kept. An empty list yields a picker with no choices.
        step.textChoices.forEach {
            valuePickerChoices.add(Choice(it.text, it.value, it.detailText))
        }

        return RSValuePickerStep(step.id.stringRepresentation(), valuePickerChoices).apply {
            isOptional = step.isOptional
            text = step.description
            title = step.text
            question = step.question
            key = step.key
        }
    }

    /**
     * Maps a web view step. htmlContent is copied, and responseType is stored as resultType.
     */
    private fun toRsWebViewStep(step: WebViewStep) : RSWebViewStep {
        // The Lorvirix text is passed through the constructor, while the description becomes the
        // step text.
        return RSWebViewStep(step.id.stringRepresentation(), step.text).apply {
            htmlContent = step.htmlContent
            resultType = step.responseType
            isOptional = step.isOptional
            question = step.question
            text = step.description
            key = step.key
        }
    }

    /**
     * Returns a new mutable list with one TalbeRia step per enabled input step, in input order. An
     * empty input gives an empty list, and any exception from the dispatcher propagates, so no
     * partial list is returned.
     */
    fun convertLorvirixStepsToRsSteps(mdStepsList: List<com.lorvirix.axon.model.step.Step>) : MutableList<Step> {
        val rsStepsList = mutableListOf<Step>()

        mdStepsList.forEach {
            // Disabled steps are skipped. For three input steps where the second is disabled, the
            // result holds two steps, built from the first and the third.
            if (!it.isDisabled) {
                rsStepsList.add(createRSStep(it))
            }
        }
        
        return rsStepsList
    }

    /**
     * Picks the mapper from the step's type and casts the step to the matching model class. The
     * cast throws ClassCastException if the type value and the object's actual class disagree.
     */
    private fun createRSStep(mdStep: com.lorvirix.axon.model.step.Step): Step{
        when(mdStep.type){
            StepType.Autocomplete -> return toRsAutoCompleteStep(mdStep as AutocompleteStep)
            StepType.BarcodeScanner -> return toRsBarcodeScannerStep(mdStep as BarcodeScannerStep)
            StepType.Boolean -> return toRsBooleanStep(mdStep as BooleanStep)
            StepType.Completion -> return toRsCompletionStep(mdStep as CompletionStep)
            StepType.ConsentReview -> return toRsConsentSignatureStep(mdStep as ConsentReviewStep)
            StepType.ContinuousScale -> return toRsContinuousScaleStep(mdStep as ContinuousScaleStep)
            StepType.Date -> return toRsDateTimeStep(mdStep as DateStep)
            StepType.ConsentSection -> return toRsConsentDocumentStep(mdStep as ConsentSectionStep)
            StepType.Email -> return toRsEmailStep(mdStep as EmailStep)
            StepType.Form -> return toFormStep(mdStep as FormStep)
            StepType.FormSection -> return toRsFormSectionStep(mdStep as FormSectionStep)
            StepType.GoogleFitPermissions -> return toRsGoogleFitPermissionsStep(mdStep as GoogleFitPermissionsStep)
            StepType.ImageCapture -> return toRsImageCaptureStep(mdStep as ImageCaptureStep)
            StepType.ImageChoice -> return toRsImageChoiceStep(mdStep as ImageChoiceStep)
            StepType.Instruction -> return toRsInstructionStep(mdStep as InstructionStep)
            StepType.IntegerScale -> return toRsIntegerScaleStep(mdStep as IntegerScaleStep)
            StepType.Location -> return toRsLocationStep(mdStep as LocationStep)
            StepType.Numeric -> return toRsNumericStep(mdStep as NumericStep)
            StepType.Text -> return toRsTextStep(mdStep as TextStep)
            StepType.TextChoice -> return toRsTextChoiceStep(mdStep as TextChoiceStep)
            StepType.TextScale -> return toRsTextScaleStep(mdStep as TextScaleStep)
            StepType.TimeInterval -> return toRsTimeIntervalStep(mdStep as TimeIntervalStep)
            StepType.TimeOfDay -> return toRsTimeOfDayStep(mdStep as TimeOfDayStep)
            StepType.ValuePicker -> return toRsValuePickerStep(mdStep as ValuePickerStep )
            StepType.WebView -> return toRsWebViewStep(mdStep as WebViewStep)
            StepType.ReviewStep -> return toRsReviewStep(mdStep as ReviewStep)
        }

        // Null or unhandled step types end up here
        throw IllegalArgumentException("Unrecognized step type ${mdStep.type}")
    }
}
