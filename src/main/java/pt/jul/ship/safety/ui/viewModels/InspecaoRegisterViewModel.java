/*
 * A ViewModel subclass that adds no state or behaviour of its own.
 */
package pt.jul.ship.safety.ui.viewModels;

import androidx.lifecycle.ViewModel;

public class InspecaoRegisterViewModel extends ViewModel {
}
