package com.obteria.com.vanek_core.model

/**
 * A message for the user, shown as an alert dialog or as a context menu with buttons.
 * hint is a second, smaller text; artRoute runs when the box is left without a button.
 */
class MessageBoxModel(
    val title: String,
    val message: String,
    val orientation: Orientation = Orientation.HORIZONTAL,
    actions: List<ActionData> = emptyList(),
    val useAlertDialog: Boolean = false,
    val hint: String? = null,
    val checkBoxOption: CheckBoxOption? = null,
    val artRoute: (() -> Unit)? = null
) {
    val buttons: List<ActionData> = actions

    constructor(title: String, message: String, buttons: List<ActionData>) : this(title, message, actions = buttons)

    /**
     * A button: its action (none only closes the box), whether the box closes after it, and its place
     * in an alert dialog (positive, negative or neutral button).
     */
    class ActionData(
        onAction: (() -> Any?)?,
        val text: String,
        persistOnAction: Boolean = true,
        val dismissOnAction: Boolean = true,
        val buttonCharacteristic: ButtonCharacteristic = ButtonCharacteristic.NEUTRAL
    ) {
        val action: (() -> Any?)? = onAction
        val closeAfterExecution: Boolean = persistOnAction

        companion object {
            enum class ButtonCharacteristic { NEUTRAL, NEGATIV, POSITIV }
        }
    }

    /**
     * A checkbox under the message; action runs when the box is confirmed with it checked.
     */
    class CheckBoxOption(val action: () -> Unit, val text: String, var checked: Boolean, val confirmText: String)

    enum class Orientation { HORIZONTAL, VERTICAL }
}
