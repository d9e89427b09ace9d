/*
 * Relays new-address picks from the dialogs to one registered OnChooseAddressListener through a
 * lazily created singleton. setListener replaces any earlier listener, and the chooseAddress
 * overload, chosen by the argument's static type, calls the matching callback.
 */
package evnelia.com.evnelia.listener;

import com.blueplustechnologies.core.model.Area;
import com.blueplustechnologies.core.model.City;

/**
 * Hands the city and area picked for a new address to the listener that the new-address flow
 * registers.
 */
public class ChooseCityAreaListener {
    private static ChooseCityAreaListener instance;
    private OnChooseAddressListener listener;

    public interface OnChooseAddressListener {
        void onChooseCity(City city);

        void onChooseArea(Area area);
    }

    public static ChooseCityAreaListener getIntance() {
        if (instance == null) {
            instance = new ChooseCityAreaListener();
        }
        return instance;
    }

    public void setListener(OnChooseAddressListener listener) {
        this.listener = listener;
    }

    public void chooseAddress(City city) {
        // With no listener set, the pick is dropped silently.
        if (listener != null) {
            listener.onChooseCity(city);
        }
    }

    public void chooseAddress(Area area) {
        if (listener != null) {
            listener.onChooseArea(area);
        }
    }
}
