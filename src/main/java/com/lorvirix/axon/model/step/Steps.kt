package com.lorvirix.axon.model.step

import com.lorvirix.cortex.model.ObjectId
import com.lorvirix.cortex.model.contextobjects.Facet
import java.io.Serializable
import java.util.Date

/**
 * The step types. Constants rather than an enum: a `when` over them needs no null branch, so the
 * converter's own throw rejects a step whose type is missing.
 */
class StepType private constructor() {
    companion object {
        val Autocomplete = StepType()
        val BarcodeScanner = StepType()
        val Boolean = StepType()
        val Completion = StepType()
        val ConsentReview = StepType()
        val ConsentSection = StepType()
        val ContinuousScale = StepType()
        val Date = StepType()
        val Email = StepType()
        val Form = StepType()
        val FormSection = StepType()
        val GoogleFitPermissions = StepType()
        val ImageCapture = StepType()
        val ImageChoice = StepType()
        val Instruction = StepType()
        val IntegerScale = StepType()
        val Location = StepType()
        val Numeric = StepType()
        val ReviewStep = StepType()
        val Text = StepType()
        val TextChoice = StepType()
        val TextScale = StepType()
        val TimeInterval = StepType()
        val TimeOfDay = StepType()
        val ValuePicker = StepType()
        val WebView = StepType()
    }
}

open class Step(val id: ObjectId, val type: StepType?) {
    var isDisabled = false
    var isOptional = false
    var isHidden = false
    var text: String? = null
    var description: String? = null
    var question: String? = null
    var key: String? = null
    var placeholder: String? = null
}

class TextChoice(val text: String, val value: String, val detailText: String? = null) : Serializable

class AutocompleteStep(id: ObjectId) : Step(id, StepType.Autocomplete) {
    var completionTextList: List<String>? = null
    var matchAnywhere = false
    var restrictValue = false
    var customStringField: String? = null
}

class BarcodeScannerStep(id: ObjectId) : Step(id, StepType.BarcodeScanner) {
    var accessibilityInstructions: String? = null
    var accessibilityHint: String? = null
}

class BooleanStep(id: ObjectId) : Step(id, StepType.Boolean) {
    var defaultValue: String? = null
}

class CompletionStep(id: ObjectId) : Step(id, StepType.Completion) {
    var success = false
    var visible = false
}

class ConsentReviewStep(id: ObjectId) : Step(id, StepType.ConsentReview)

class ConsentSectionStep(id: ObjectId) : Step(id, StepType.ConsentSection)

class ContinuousScaleStep(id: ObjectId) : Step(id, StepType.ContinuousScale) {
    var defaultValue: Float? = null
    var minimumValue: Float? = null
    var maximumValue: Float? = null
    var fractionDigit: Int? = null
    var minimumDescription: String? = null
    var maximumDescription: String? = null
    var presentationStyleVertical = false
    var minimumImage: String? = null
    var maximumImage: String? = null
}

class DateStep(id: ObjectId) : Step(id, StepType.Date) {
    var isDateOnly = false
    var defaultDate: Date? = null
    var minimumDate: Date? = null
    var maximumDate: Date? = null
    var defaultValue: String? = null
}

class EmailStep(id: ObjectId) : Step(id, StepType.Email)

class FormStep(id: ObjectId, val formItems: List<Step>) : Step(id, StepType.Form) {
    var deviceType: String? = null
}

class FormSectionStep(id: ObjectId) : Step(id, StepType.FormSection)

class GoogleFitPermissionsStep(id: ObjectId) : Step(id, StepType.GoogleFitPermissions) {
    var permissions: List<String>? = null
}

class ImageCaptureStep(id: ObjectId) : Step(id, StepType.ImageCapture) {
    var templateFile: Facet? = null
    var accessibilityInstructions: String? = null
    var accessibilityHint: String? = null
    var frontFacingCamera = false
    fun useFrontFacingCamera() = frontFacingCamera
}

class ImageChoiceStep(id: ObjectId, val imageChoices: List<Facet>) : Step(id, StepType.ImageChoice)

class InstructionStep(id: ObjectId) : Step(id, StepType.Instruction) {
    var file: Facet? = null
    var isBluetoothCheckStep = false
}

class IntegerScaleStep(id: ObjectId) : Step(id, StepType.IntegerScale) {
    var defaultValue: Int? = null
    var minimumValue: Int? = null
    var maximumValue: Int? = null
    var stepSize: Int? = null
    var minimumDescription: String? = null
    var maximumDescription: String? = null
    var presentationStyleVertical = false
}

class LocationStep(id: ObjectId) : Step(id, StepType.Location) {
    var currentLocation = false
    fun useCurrentLocation() = currentLocation
}

class NumericStep(id: ObjectId) : Step(id, StepType.Numeric) {
    var minimum: Double? = null
    var maximum: Double? = null
    var decimal = false
    var units: String? = null
    var defaultValue: String? = null
    fun useDecimal() = decimal
}

class ReviewStep(id: ObjectId, val steps: List<Step>) : Step(id, StepType.ReviewStep)

class TextChoiceStep(id: ObjectId, val textChoices: List<TextChoice>) : Step(id, StepType.TextChoice) {
    var multiples = false
    fun allowMultiples() = multiples
}

class TextScaleStep(id: ObjectId, val textChoices: List<TextChoice>) : Step(id, StepType.TextScale) {
    var defaultIndex: Int? = null
    var presentationStyleVertical = false
}

class TextStep(id: ObjectId) : Step(id, StepType.Text) {
    var maximumLength: Int? = null
    var validationRegex: String? = null
    var invalidMessage: String? = null
    var multipleLines = false
    var isSecure = false
    var accountMapping: String? = null
    var defaultValue: String? = null
    fun allowMultipleLines() = multipleLines
}

class TimeIntervalStep(id: ObjectId) : Step(id, StepType.TimeInterval) {
    var defaultInterval: Int? = null
    var stepSize: Int? = null
}

class TimeOfDayStep(id: ObjectId) : Step(id, StepType.TimeOfDay) {
    var defaultHour: Int? = null
    var defaultMinute: Int? = null
}

class ValuePickerStep(id: ObjectId, val textChoices: List<TextChoice>) : Step(id, StepType.ValuePicker)

class WebViewStep(id: ObjectId) : Step(id, StepType.WebView) {
    var htmlContent: String? = null
    var responseType: String? = null
}
