/*
 * Turns numeric gateway codes into localized texts and groups them by device type, using only
 * static methods and no shared state. describeEvent and describeCommand look a code up in the
 * app's string resources through the given Context. eventsOfType and commandsOfType list the codes
 * a device type offers as a trigger or an action. typeOf maps one code back to its type, and
 * recipeIcon picks a drawable for a type. The same integer, such as 33029, can be both an event
 * and a command, so callers must know which table they query.
 */
package app.devicetype;

import android.content.Context;

import com.obvetec.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps gateway event and command codes to texts, recipe icons and device types.
 */
public class EventMessages {


    /**
     * Returns the localized text for an event code via Context.getString, or null for any code
     * without a case, so callers must handle null; for example 261 yields the DoorIsOpen string
     * while 12345 yields null. This table covers more codes than eventsOfType hands out, adding
     * 263, 1539, 1540, 33037, 33038 and 57354.
     */
    public static String describeEvent(int ev, Context context){
        switch(ev){
            case 33029:
                return context.getString(R.string.SocketSwitchedToOn);
            case 33030:
                return context.getString(R.string.SocketSwitchedToOff);
            case 33037:
                return  context.getString(R.string.socketTimerIsOn);
            case 33038:
                return context.getString(R.string.socketTimerIsOff);
            case 263:
                return context.getString(R.string.DoorIsOpenFor);
            case 261:
                return context.getString(R.string.DoorIsOpen);
            case 262:
                return context.getString(R.string.DoorIsClose);
            case 1539:
                return context.getString(R.string.AccelerationDetected);
            case 771:
                return  context.getString(R.string.InfraredSignalDetected);
            case 1025:
                return context.getString(R.string.TemperatureIsAbove);
            case 1026:
                return context.getString(R.string.TemperatureIsBelow);
            case 1281:
                return context.getString(R.string.HumidityIsAbove);
            case 1282:
                return context.getString(R.string.HumidityIsBelow);
            case 1540:
                return context.getString(R.string.AccelerationLost);
            case 772:
                return context.getString(R.string.InfraredSignalLost);
            case 515:
                return context.getString(R.string.WaterIsDetected);
            case 516:
                return context.getString(R.string.WaterIsLost);
            case 57354:
                return context.getString(R.string.TimeIn);
            case 57356:
                return context.getString(R.string.GateWayHaveNewVersion);
            case 2563:
                return context.getString(R.string.GasDetected);
            case 2564:
                return context.getString(R.string.GasLost);
            case 2307:
                return context.getString(R.string.SmokeDetected);
            case 2308:
                return context.getString(R.string.SmokeLost);
            case 57608:
                return context.getString(R.string.PhoneIsAway);
            case 57609:
                return context.getString(R.string.PhoneInHome);
        }
        return null;
    }

    /**
     * Same lookup as describeEvent but for action codes, returning null when no case matches;
     * 33029 and 33030 appear in both tables, yet here they give the imperative TurnTheSocketOn and
     * TurnTheSocketOff texts rather than the state-change texts.
     */
    public static String describeCommand(int command, Context context)
    {
        switch(command)
        {
            case 33029:
                return context.getString(R.string.TurnTheSocketOn);
            case 33030:
                return context.getString(R.string.TurnTheSocketOff);
            case 57611:
                return context.getString(R.string.SendPushNotification);
            case 57359:
                return context.getString(R.string.GatewayPubNotification);
            case 2821:
                return context.getString(R.string.turn_light_on);
            case  2822:
                return context.getString(R.string.turn_light_off);
            case 3600:
                return context.getString(R.string.cameraTakePicture);
        }
        return null;
    }

    /**
     * Builds a fresh list of the event codes a device type can raise, in a fixed order; a type
     * with no case, such as 7, 10 or 12, gives an empty list rather than null. Every listed code
     * has a text in describeEvent, and typeOf maps each back to the same type, e.g. typeOf(771)
     * returns 2.
     */
    public static List<Integer> eventsOfType(int type){
        List<Integer> ev = new ArrayList<>();
        switch (type){
            case 1: // gateway
                ev.add(57356);
                break;
            case 5: // socket
                ev.add(33029);
                ev.add(33030);
                break;
            case 6: // phone presence
                ev.add(57608);
                ev.add(57609);
                break;
            case 4: // water sensor
                ev.add(515);
                ev.add(516);
                break;
            case 8: // smoke sensor
                ev.add(2307);
                ev.add(2308);
                break;
            case 9: // gas sensor
                ev.add(2563);
                ev.add(2564);
                break;
            case 3: // door sensor
                ev.add(261);
                ev.add(262);
                break;
            case 2: // multisensor
                ev.add(1025);
                ev.add(1026);
                ev.add(1281);
                ev.add(1282);
                ev.add(771);
                ev.add(772);
                break;
        }
        return ev;
    }

    /**
     * Builds a fresh list of the action codes a device type accepts, empty for unknown types.
     * Types 12 and 7 both yield 3600, but typeOf(3600) returns 7, so a code taken from a type 12
     * list does not map back to 12.
     */
    public static List<Integer> commandsOfType(int type) {
        List<Integer> cmd = new ArrayList<>();
        switch (type){
             case 1: // gateway
                 cmd.add(57359);
                 break;
            case 5: // socket
                cmd.add(33029);
                cmd.add(33030);
                break;
            case 6: // phone presence
                cmd.add(57611);
                break;
            case 12: // PTZ camera
                cmd.add(3600);
                break;
            case 7: // IP camera
                cmd.add(3600);
                break;
            case 10: // light
                cmd.add(2821);
                cmd.add(2822);
                break;
        }
        return cmd;
    }


    /**
     * Chooses a drawable id by device type, using the same type numbering as eventsOfType and
     * commandsOfType; type 6 shares the generic recipe_msg icon.
     */
    public static int recipeIcon(int trigger, int u) {
        int icon = R.drawable.recipe_msg;
        switch (trigger){
            case 1:
                icon = R.drawable.recipe_gateway;
                break;
            case 5:
                icon = R.drawable.recipe_socket;
                break;
            case 6:
                icon = R.drawable.recipe_msg;
                break;
            case 12:
                icon = R.drawable.recipe_ptz_camera;
                break;
            case 7:
                icon = R.drawable.recipe_camera;
                break;
            case 4:
                icon = R.drawable.recipe_water;
                break;
            case 8:
                icon = R.drawable.recipe_smoke;
                break;
            case 9:
                icon = R.drawable.recipe_gas;
                break;
            case 3:
                icon = R.drawable.recipe_door;
                break;
            case 2:
                icon = R.drawable.recipe_multisensor;
                break;
            case 10:
                icon = R.drawable.recipe_light;
                break;
            // Any type without a case, including the 0 that typeOf returns for an unknown code,
            // ends here and returns 0, which is never a valid Android resource id, so unknown
            // types do not get the initial recipe_msg value.
            default:
                icon = 0;
                break;
        }

        return icon;
    }

    /**
     * True for exactly six codes: the temperature and humidity above/below events 1025, 1026, 1281
     * and 1282, plus 57354 and 263, whose describeEvent texts are TimeIn and DoorIsOpenFor; every
     * other code, known or not, gives false.
     */
    public static boolean isMeasurementEvent(int ev){
        return  ev == 1025 ||
                ev == 1026 ||
                ev == 1281 ||
                ev == 1282 ||
                ev == 57354 ||
                ev == 263;
    }

    /**
     * Reverse lookup from one event or command code to its device type, accepting codes from both
     * describeEvent and describeCommand; e.g. 33037 gives 5, 57611 gives 6 and 2821 gives 10. Any
     * code without a case leaves type at 0.
     */
    public static byte typeOf(int event){
        int type = 0;
        switch(event){
            case 33029:
            case 33030:
            case 33037:
            case 33038:
                type = 5;
                break;
            case 263:
            case 261:
            case 262:
                type = 3;
                break;
            case 1539:
            case 771:
            case 1025:
            case 1026:
            case 1281:
            case 1282:
            case 1540:
            case 772:
                type = 2;
                break;
            case 515:
            case 516:
                type = 4;
                break;
            case 57608:
            case 57609:
            case 57611:
                type = 6;
                break;
            case 57354:
            case 57356:
            case 57359:
                type = 1;
                break;
            case 2307:
            case 2308:
                type = 8;
                break;
            case 2563:
            case 2564:
                type = 9;
                break;
            case 3600:
                type = 7;
                break;
            case 2821:
            case 2822:
                type = 10;
                break;
        }
        // Every assigned type lies between 1 and 10, so the narrowing cast to byte keeps the value
        // unchanged.
        return (byte)type;
    }




}
