/*
 * Renders the login screen with Jetpack Compose: a wrapper composable takes a ConnectViewModel and
 * passes its mutable states, login LiveData and click callbacks to a stateless overload that draws
 * the form. The text fields write straight into those hoisted MutableStates, and a LaunchedEffect
 * keyed on the three inputs works out whether the connect button is enabled. The login LiveData is
 * observed as State, and while its status is LOADING the button is disabled and shows a spinner
 * instead of its label. Tapping the logo ten times shows or hides a domain field, and each field
 * scrolls itself into view above the soft keyboard when it gains focus.
 */
package com.obteria.tvfellow.connect

import android.util.Patterns
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Binds the view model to the stateless overload below. The view model's states are passed by
 * reference, so edits in the form land in the view model. The saveLoginByDefault flag is wrapped
 * in a remember without keys, so only its value at first composition is used; later changes to the
 * argument do not reset the checkbox state.
 */
@Composable
fun ConnectView(viewmodel: ConnectViewModel, saveLoginByDefault: Boolean) {
    ConnectView(
        contractState = viewmodel.contractId,
        pinState = viewmodel.pin,
        domainState = viewmodel.domain,
        saveCredentialsState = viewmodel.saveCredentials,
        isDomainVisible = viewmodel.isDomainVisible,
        connectButtonAction = { viewmodel.connectButtonClicked() },
        qrCodeButtonAction = { viewmodel.qrCodeButtonClicked() },
        loginResource = viewmodel.loginLive.observeAsState(),
        saveLoginDefault = remember { mutableStateOf(saveLoginByDefault) }
    )
}

/**
 * Removes plain spaces before matching, so "my host.com" is tested as "myhost.com". matches() must
 * consume the whole string, so a URL followed by other text fails. Only the space character is
 * removed, so tabs or newlines are still matched as they are.
 */
private fun isDomainValid(domain: String): Boolean {
    return Patterns.WEB_URL.matcher(domain.replace(" ", "")).matches()
}

/**
 * Stateless form. Every input, flag and callback comes in as a parameter with a default, so the
 * screen can also be composed with no view model, for example in tests that find nodes by the
 * testTag values set below. Reads and writes go through the passed MutableStates, so the caller
 * owns the form data.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ConnectView(
    contractState: MutableState<String> = mutableStateOf(""),
    pinState: MutableState<String> = mutableStateOf(""),
    domainState: MutableState<String> = mutableStateOf(""),
    saveCredentialsState: MutableState<Boolean> = mutableStateOf(false),
    isDomainVisible: MutableState<Boolean> = mutableStateOf(false),
    connectButtonAction: () -> Unit = {},
    qrCodeButtonAction: () -> Unit = {},
    loginResource: State<Resource<UserCredentials>?> = mutableStateOf(Resource.loading()),
    saveLoginDefault: MutableState<Boolean> = mutableStateOf(false)
) {

    // Colours are read from ColorManager on every composition and converted to Compose colours.
    // The same six values are reused by the fields, the checkbox and the buttons below.
    val accentColor = ColorManager.accent().toComposeColor()
    val accentTextColor = ColorManager.accentText().toComposeColor()
    val windowBackgroundColor = ColorManager.windowBackground(true).toComposeColor()
    val windowTextColor = ColorManager.windowBackgroundText(true).toComposeColor()
    val cellBackground = ColorManager.cellBackground(true).toComposeColor()
    val cellTextColor = ColorManager.cellBackgroundText(true).toComposeColor()

    // Starts false and is written only by the LaunchedEffect below. The connect button therefore
    // stays disabled until that effect has run once after the first composition.
    val isLoginEnabled: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Kept local and remembered, so it survives recomposition. It goes back to hidden when this
    // composable leaves the composition.
    var passwordVisibility by remember { mutableStateOf(false) }

    var logoClickCounter by remember { mutableStateOf(0) }

    // Uses the build flavor's login logo when VanekCore.default and its buildFlavor are both
    // non-null, and the app icon drawable otherwise.
    val logoResource: Int = VanekCore.default?.buildFlavor?.getLoginLogoResource
            ?: R.drawable.app_icon_foreground

    // Keyed on loginResource's value, so the state follows each login status.
    val isProgressLoading: MutableState<Boolean> = remember(loginResource.value) {
        // A null value, meaning no login result has been observed yet, gives false. LOADING gives
        // true, which disables the connect button and shows the spinner. Any other status gives
        // false again, so the button comes back once the request finishes.
        mutableStateOf(loginResource.value?.status == Resource.Status.LOADING)
    }

    // The field background is the cell colour at 60% alpha, and placeholders use the cell text
    // colour at 60% alpha. The focused underline uses the accent colour.
    val textFieldColorsCustom = TextFieldDefaults.textFieldColors(
        textColor = cellTextColor,
        backgroundColor = cellBackground.copy(alpha = 0.6f),
        cursorColor = cellTextColor,
        focusedIndicatorColor = accentColor,
        placeholderColor = cellTextColor.copy(alpha = 0.6f)
    )

    // One requester per field. Each field calls bringIntoView on its own requester when it gains
    // focus, which asks the scrollable Box below to scroll that field into its visible area.
    val emailRequester = remember { BringIntoViewRequester() }
    val passwordRequester = remember { BringIntoViewRequester() }
    val domainRequester = remember { BringIntoViewRequester() }

    // Tied to this composition. bringIntoView is a suspend function, so the focus handlers launch
    // it here, and these coroutines are cancelled when the screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    val insets = WindowInsets.ime
    val density = LocalDensity.current
    // Bottom inset of the soft keyboard in pixels, read at composition time. It is used only in
    // the focus log messages below.
    val offsetY = insets.getBottom(density)

    val focusManager = LocalFocusManager.current
    // The controller can be null, which is why the Done action calls hide() with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Holds the same MutableState object as the parameter, so writes from the checkbox go into the
    // state remembered by the wrapper composable.
    var saveLoginByDefault = saveLoginDefault

    // Recompute whether login is allowed whenever one of the inputs changes
    LaunchedEffect(contractState.value, pinState.value, domainState.value) {
        // All four checks must pass. For example, contract "a", pin "1" and an empty domain give
        // false, while domain "example.com" gives true. The domain is required even while its
        // field is hidden, so then the value has to come from domainState as the caller supplied
        // it.
        isLoginEnabled.value = contractState.value.isNotEmpty()
                && pinState.value.isNotEmpty()
                && domainState.value.isNotEmpty()
                && isDomainValid(domainState.value)
    }


    val scrollState = rememberScrollState()
    // Keyboard padding is applied before verticalScroll, so the scrollable viewport shrinks to the
    // area above the keyboard. This is what lets bringIntoView move a focused field above it.
    Box(
        modifier = Modifier
            .semantics { }
            .background(windowBackgroundColor, RectangleShape)
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.ime)
            .verticalScroll(scrollState),
    ) {
        // The top padding drops from 80dp to 60dp while the domain field is shown, which makes
        // room for the extra field.
        Column(
            horizontalAlignment = CenterHorizontally,
            modifier = Modifier
                .padding(50.dp, if (isDomainVisible.value) 60.dp else 80.dp, 50.dp, 50.dp)
                .fillMaxSize()
            ) {

            // The click handler has no ripple indication, so the hidden domain toggle gives no
            // visual feedback.
            Image(
                painter = painterResource(id = logoResource),
                contentDescription = null,
                modifier = Modifier
                    .size(150.dp)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                        onClick = {
                            // Ten taps on the logo toggle the domain field
                            logoClickCounter++
                            if (logoClickCounter >= 10) {
                                // Resetting the counter means every further ten taps toggle the
                                // field again. For example, the 10th tap shows it, and the 20th
                                // tap hides it. The counter is remembered, so taps spread across
                                // recompositions still add up.
                                logoClickCounter = 0
                                isDomainVisible.value = !isDomainVisible.value
                            }
                        }
                    ),
                contentScale = ContentScale.Fit,
            )

            //EMAIL START
            Text(
                text = getLabel(Label.txt_login_email),
                color = windowTextColor,
                modifier = Modifier
                    .padding(0.dp, 0.dp, 0.dp, 10.dp)
                    .align(Alignment.Start)
            )

            // Bound to contractState. The Next action moves focus down to the password field.
            TextField(
                modifier = Modifier
                    .testTag("emailTextField")
                    .fillMaxWidth()
                    .padding(0.dp, 0.dp, 0.dp, 15.dp)
                    .align(CenterHorizontally)
                    .bringIntoViewRequester(emailRequester)
                    .onFocusEvent { focusState ->
                        Timber.e("onFocusEvent User, offsetY = ${offsetY}")
                        // Only a gain of focus triggers scrolling. Losing focus still logs but
                        // does nothing else.
                        if (focusState.isFocused) {
                            coroutineScope.launch {
                                emailRequester.bringIntoView()
                            }
                        }
                    },


                value = contractState.value,
                onValueChange = { contractState.value = it },

                placeholder = {
                    Text(getLabel(Label.txt_login_email))
                },

                leadingIcon = {
                    Text(
                        text = "\uf007",
                        fontFamily = FontFamily(Font(R.font.fa_regular)),
                        color = cellTextColor
                    )
                },

                trailingIcon = {
                    Text(
                        text = "\uf057",
                        fontFamily = FontFamily(Font(R.font.fa_regular)),
                        color = cellTextColor,
                        modifier = Modifier.clickable {
                            // Clearing the value re-triggers the LaunchedEffect above, which
                            // disables the connect button because the contract is now empty.
                            contractState.value = ""
                        }
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,

                    ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        focusManager.moveFocus(FocusDirection.Down)
                    }
                ),
                singleLine = true,
                colors = textFieldColorsCustom,

            )

            //EMAIL END

            //PASSWORD START
            Text(
                text = getLabel(Label.txt_login_password),
                color = windowTextColor,
                modifier = Modifier
                    .padding(0.dp, 0.dp, 0.dp, 10.dp)
                    .align(Alignment.Start)
            )
            // Bound to pinState. The keyboard action is Next while the domain field is shown,
            // which moves focus down to that field. Otherwise it is Done, which hides the
            // keyboard.
            TextField(
                modifier = Modifier
                    .testTag("passwordTextField")
                    .fillMaxWidth()
                    .padding(0.dp, 0.dp, 0.dp, 15.dp)
                    .align(CenterHorizontally)
                    .bringIntoViewRequester(passwordRequester)
                    .onFocusEvent { focusState ->
                        Timber.e("onFocusEvent Password, offsetY = ${offsetY}")
                        // Same pattern as the email field: gaining focus launches a scroll that
                        // brings this field into view.
                        if (focusState.isFocused) {
                            coroutineScope.launch {
                                passwordRequester.bringIntoView()
                            }
                        }
                    },
                value = pinState.value,
                onValueChange = { pinState.value = it },
                placeholder = {
                    Text(getLabel(Label.txt_login_password))
                },
                leadingIcon = {
                    Text(
                        text = "\uf084",
                        fontFamily = FontFamily(Font(R.font.fa_regular)),
                        color = cellTextColor
                    )
                },

                trailingIcon = {
                    Text(
                        text = if (passwordVisibility) "\uf070" else "\uf06e",
                        fontFamily = FontFamily(Font(R.font.fa_light)),
                        color = cellTextColor,
                        modifier = Modifier
                            .testTag("showPassword")
                            .clickable {
                                // Flipping this state swaps both the trailing glyph and the
                                // visualTransformation below, switching between masked and plain
                                // text.
                                passwordVisibility = !passwordVisibility
                            }
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = if(isDomainVisible.value) ImeAction.Next else ImeAction.Done,

                    ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                    },
                    onNext = {
                        focusManager.moveFocus(FocusDirection.Down)
                    }
                ),
                visualTransformation = if (passwordVisibility) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true,
                colors = textFieldColorsCustom,

            )
            //PASSWORD END
            if (isDomainVisible.value) {
                //DOMAIN START
                Text(
                    text = getLabel(Label.txt_login_domain),
                    color = windowTextColor,
                    modifier = Modifier
                        .padding(0.dp, 0.dp, 0.dp, 10.dp)
                        .align(Alignment.Start)
                )
                // Composed only while isDomainVisible is true. Hiding the field removes it from
                // the composition, but the value stays in domainState. It uses a URI keyboard and
                // a Done action.
                TextField(
                    modifier = Modifier
                        .testTag("domainTextField")
                        .fillMaxWidth()
                        .padding(0.dp, 0.dp, 0.dp, 15.dp)
                        .align(CenterHorizontally)
                        .bringIntoViewRequester(domainRequester)
                        .onFocusEvent { focusState ->
                            Timber.e("onFocusEvent Domain, offsetY = ${offsetY}")
                            // Gaining focus scrolls the domain field into view, as the other
                            // fields do.
                            if (focusState.isFocused) {
                                coroutineScope.launch {
                                    domainRequester.bringIntoView()
                                }
                            }
                        },
                    value = domainState.value,
                    onValueChange = { domainState.value = it },

                    placeholder = {
                        Text(getLabel(Label.txt_login_domain))
                    },

                    leadingIcon = {
                        Text(
                            text = "\uf57d",
                            fontFamily = FontFamily(Font(R.font.fa_light)),
                            color = cellTextColor
                        )
                    },

                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Done,

                        ),
                    singleLine = true,
                    colors = textFieldColorsCustom,

                )
                //DOMAIN END
            }

            //CHECKBOX START
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp, 0.dp, 0.dp, 10.dp),
                verticalAlignment = CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {


                // Shown checked if either state is true. A change writes both states, so
                // unchecking clears both. For example, with the default true and saveCredentials
                // false, the box appears checked, and one tap sets both to false.
                Checkbox(
                    modifier = Modifier
                        .padding(0.dp, 0.dp, 8.dp, 0.dp)
                        .testTag("saveCheckbox"),
                    colors = CheckboxDefaults.colors(
                        checkedColor = accentColor,
                        checkmarkColor = accentTextColor,
                        uncheckedColor = windowTextColor
                    ),
                    checked = saveCredentialsState.value || saveLoginByDefault.value,
                    onCheckedChange = {
                        saveCredentialsState.value = it
                        saveLoginByDefault.value = it
                    }
                )

                Text(
                    text = getLabel(Label.txt_save_question),
                    color = windowTextColor
                )
            }
            //CHECKBOX END
            Button(
                enabled = isLoginEnabled.value && !isProgressLoading.value,
                shape = RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = if (isLoginEnabled.value) accentColor else (accentColor.copy(alpha = 0.7f)), contentColor = accentTextColor),
                modifier = Modifier
                    .testTag("loginButton")
                    .padding(0.dp, 0.dp, 0.dp, 40.dp)
                    .fillMaxWidth()
                    .height(50.dp),
                onClick = {
                    if (isLoginEnabled.value && !isProgressLoading.value) {
                        // The click handler checks the same condition as enabled before calling
                        // the callback.
                        Timber.e("Login")
                        // Starting the login is left to the caller. The loading state comes back
                        // through loginResource, which drives isProgressLoading.
                        connectButtonAction()
                    }
                }
            ) {
                // While loading, the spinner replaces the label, and the button is disabled by the
                // enabled condition above.
                if (isProgressLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .testTag("loadingProgress")
                            .padding(3.dp)
                            .size(20.dp),
                        color = accentTextColor
                    )
                } else {

                    Text(
                        getLabel(Label.txt_login_button_connect)
                    )
                }
            }


                // Wraps the upper-cased label in dashes. For example, a label "or" is shown as "-
                // OR -".
                Text(
                    text = "- ${getLabel(Label.txt_or).uppercase() } -",
                    modifier = Modifier
                        .padding(0.dp, 0.dp, 0.dp, 30.dp),
                    color = windowTextColor,
                )

                Text(
                    text = getLabel(Label.txt_login_with_qrcode_caption),
                    modifier = Modifier
                        .padding(0.dp,0.dp, 0.dp, 20.dp),
                    color = windowTextColor,

                    )
                // This button does not check isLoginEnabled or the loading state, so it can be
                // pressed while a login is in progress.
                Button(
                    modifier = Modifier
                        .size(70.dp)
                        .testTag("qrCodeButton"),
                    onClick = {
                        Timber.e("QR Code Button Click")
                        qrCodeButtonAction()
                    },
                    shape = RoundedCornerShape(40.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = accentColor, contentColor = accentTextColor)
                    ) {
                    // The glyph comes from the bundled icon font, which is set through fontFamily,
                    // as with the other field icons.
                    Text(text = "\uf029",
                        fontFamily = FontFamily(Font(R.font.fa_regular)),
                        fontSize = 22.sp,
                        color = accentTextColor,
                    )
                }
        }


    }

}
