/*
 * Decodes binary packets into integers, length-prefixed UTF-8 strings, time logs, recipes,
 * recommended recipes and single device attributes. The variable-length readers return a holder
 * whose consumed field counts the bytes used, and a caller advances its offset by that count
 * before the next read. readProfile, readDevice and readComponent chain the smaller readers in a
 * fixed field order that must match the sender's layout. applyAttribute lets DeviceFactory pick
 * the device subclass for a command byte, then fills in the one attribute that command carries.
 */
package app.gateway;

import android.content.Context;

import app.device.CameraDevice;
import app.device.Device;
import app.device.DeviceFactory;
import app.device.DoorDevice;
import app.device.GasDevice;
import app.device.GatewayDevice;
import app.device.LightDevice;
import app.device.MultiFunctionDevice;
import app.device.SmokeDevice;
import app.device.SocketDevice;
import app.device.WaterLevelDevice;
import app.packet.Timer2;
import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;
import app.recipe.TypeMapper;
import app.timelog.TimeLog;

import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.ByteUtils;

public class PacketParser {
    private static final String TAG = "CommonParser";

    /**
     * consumed is how far the caller must advance, including any prefix. text is null for an empty
     * string or for an undecoded typed value. The no-argument constructor lets readTypedValue fill
     * the fields afterwards.
     */
    public static class StringResult {
        public StringResult() {
        }

        public StringResult(int consumed, String text) {
            this.consumed = consumed;
            this.text = text;
        }
        int consumed;
        String text;
    }

    public static class ProfileResult {
        public ProfileResult(int consumed, TimeLog profile) {
            this.consumed = consumed;
            this.profile = profile;
        }
        int consumed;
        TimeLog profile;
    }

    public static class DeviceResult {
        public DeviceResult(int consumed, Recipe device) {
            this.consumed = consumed;
            this.device = device;
        }
        int consumed;
        Recipe device;
    }

    public static class ComponentResult {
        public ComponentResult(int consumed, RecommendedRecipe component) {
            this.consumed = consumed;
            this.component = component;
        }
        int consumed;
        RecommendedRecipe component;
    }

    public static class AttributeResult {
        public AttributeResult(int consumed, Device attribute) {
            this.consumed = consumed;
            this.attribute = attribute;
        }
        int consumed;
        Device attribute;
    }

    /**
     * Reads four bytes, most significant first, as a signed int. Each shifted byte is masked so
     * that the sign extension of Java's signed bytes cannot spill into higher bits: 00 00 01 02
     * gives 258. A null array or one under four bytes returns -1, the same as a stored FF FF FF
     * FF.
     */
    public static int readInt(byte[] array, int index) {
        if (array == null || array.length < 4) {
            return -1;
        }

        return (0xff & array[index + 3])
                | (0xff00 & (array[index + 2] << 8))
                | (0xff0000 & (array[index + 1] << 16))
                | (0xff000000 & (array[index] << 24));
    }

    /**
     * Reads two bytes, most significant first, as an unsigned value from 0 to 65535; the last two
     * terms are always zero, so 01 2C gives 300.
     */
    public static int readShort(byte[] array, int index) {
        return (0xff & array[index + 1])
                | (0xff00 & (array[index] << 8))
                | (0xff0000 & (0 << 16))
                | (0xff000000 & (0 << 24));
    }

    public static StringResult readString(byte[] array, int index) {
        StringResult stringResult;

        // Two prefix bytes, decoded by ByteUtils.bytesToInt2, give the text length. consumed adds
        // the prefix, so 3 text bytes give consumed 5, and a zero length gives consumed 2 with
        // null text.
        int length = ByteUtils.bytesToInt2(new byte[]{array[index], array[index + 1]});
        if (length > 0) {
            byte[] textBytes = new byte[length];
            System.arraycopy(array, (index + 2), textBytes, 0, length);
            stringResult = new StringResult(length + 2, ByteUtils.fromUtf8Bytes(textBytes));
        } else {
            stringResult = new StringResult(length + 2, null);
        }

        return stringResult;
    }


    public static long readIntAsLong(byte[] array, int index) {
        if (array == null || array.length < 4) {
            return -1;
        }

        // The top byte is masked with a long constant, which clears its sign extension, so the
        // result is unsigned: FF FF FF FF gives 4294967295 rather than -1.
        return (0xff & array[index + 3])
                | (0xff00 & (array[index + 2] << 8))
                | (0xff0000 & (array[index + 1] << 16))
                | (0xff000000L & (array[index] << 24));
    }

    /**
     * Converts the eight bytes starting at idx with ByteUtils.bytesToLong8; fewer than eight
     * remaining bytes raise ArrayIndexOutOfBoundsException.
     */
    public static long readLong(byte[] data, int idx) {
        byte[] ret = new byte[8];
        for(int i = 0; i < ret.length; i++) {
            ret[i] = data[idx + i];
        }
        return ByteUtils.bytesToLong8(ret);
    }

    public static ProfileResult readProfile(byte[] array, int index) {
        ProfileResult profileResult;

        int length = ByteUtils.bytesToInt2(new byte[]{array[index], array[index + 1]});
        if (length > 0) {
            // readString rereads the prefix just peeked, so its consumed already covers it.
            StringResult uuidResult = readString(array, index);
            int newIndex = index + uuidResult.consumed;
            long triggerTime = readLong(array, newIndex);
            newIndex += 8;
            byte logType = array[newIndex];
            newIndex++;
            StringResult logResult = readString(array, newIndex);
            newIndex += logResult.consumed;
            StringResult deviceUuidResult = readString(array, newIndex);
            newIndex += deviceUuidResult.consumed;
            StringResult notifyContentResult = readString(array, newIndex);
            newIndex += notifyContentResult.consumed;
            TimeLog profile = new TimeLog(uuidResult.text, triggerTime, logType, logResult.text, deviceUuidResult.text, notifyContentResult.text);

            // Example: a 2-byte uuid (4), trigger time (8), log type (1), empty log (2), 3-byte
            // device uuid (5) and empty notify content (2) give consumed 22.
            profileResult = new ProfileResult(newIndex - index, profile);
        } else {
            // A zero uuid length gives consumed 0, not counting the prefix, and a null profile.
            profileResult = new ProfileResult(length, null);
        }

        return profileResult;
    }


    /**
     * The context parameter is not read.
     */
    public static DeviceResult readDevice(byte[] array, int index, Context context) {
        DeviceResult deviceResult;

        // The timer flag is the high bit of the first byte, which is also the top bit of the
        // recipe number read from the same offset, so a set flag makes recipeNumber negative.
        int hasTimer = highBit(array[index]);
        int newIndex = index;

        int recipeNumber = readInt(array, newIndex);
        newIndex += 4;
        byte isEnabled = array[newIndex];
        newIndex++;

        StringResult triggerDeviceResult = readString(array, newIndex);
        newIndex += triggerDeviceResult.consumed;

        StringResult actionDeviceResult = readString(array, newIndex);
        newIndex += actionDeviceResult.consumed;
        // An empty action device becomes an empty string, while an empty trigger device stays
        // null.
        if (actionDeviceResult.text == null) {
            actionDeviceResult.text = "";
        }

        int triggerType = readShort(array, newIndex);
        newIndex += 2;
        int actionType = readShort(array, newIndex);
        newIndex += 2;
        StringResult triggerValueResult = readTypedValue(array, newIndex, triggerType);
        newIndex += triggerValueResult.consumed;
        StringResult actionValueResult = readString(array, newIndex);
        newIndex += actionValueResult.consumed;

        byte dieType = array[newIndex];
        newIndex++;
        // Casting the unsigned read to int keeps the same 32 bits as readInt.
        int startTime = (int) readIntAsLong(array, newIndex);
        newIndex += 4;
        int endTime = (int) readIntAsLong(array, newIndex);
        newIndex += 4;
        byte weekDay = array[newIndex];
        newIndex++;
        Timer2 timer = new Timer2(startTime, endTime, weekDay);

        Recipe recipe = new Recipe(recipeNumber, isEnabled
                , triggerDeviceResult.text, actionDeviceResult.text, triggerType, actionType
                , triggerValueResult.text, null, hasTimer, actionValueResult.text, dieType, timer);

        // With every string empty and a 4-byte trigger value, consumed is 4+1+2+2+2+2+4+2+1+4+4+1
        // = 29.
        deviceResult = new DeviceResult(newIndex - index, recipe);


        return deviceResult;
    }

    /**
     * Follows readDevice's layout up to the trigger value, but reads the id unsigned, leaves an
     * empty action device null, and reads no action value or timer. With empty strings and a
     * 1-byte value, consumed is 14.
     */
    public static ComponentResult readComponent(byte[] array, int index) {
        ComponentResult componentResult;
        int newIndex = index;

        long id = readIntAsLong(array, newIndex);
        newIndex += 4;
        byte isEnabled = array[newIndex];
        newIndex++;

        StringResult triggerDeviceResult = readString(array, newIndex);
        newIndex += triggerDeviceResult.consumed;

        StringResult actionDeviceResult = readString(array, newIndex);
        newIndex += actionDeviceResult.consumed;

        int triggerType = readShort(array, newIndex);
        newIndex += 2;
        int actionType = readShort(array, newIndex);
        newIndex += 2;
        StringResult triggerValueResult = readTypedValue(array, newIndex, triggerType);
        newIndex += triggerValueResult.consumed;

        RecommendedRecipe component = new RecommendedRecipe(id, isEnabled
                , triggerDeviceResult.text, actionDeviceResult.text, triggerType, actionType
                , triggerValueResult.text, null);

        componentResult = new ComponentResult(newIndex - index, component);

        return componentResult;
    }

    /**
     * Decodes a value whose width comes from TypeMapper.convertType. Width 1 is a signed byte, so
     * FF gives "-1"; width 4 is unsigned 32-bit; width 9 is two unsigned 32-bit values and a
     * signed byte joined by commas, such as "10,20,3". Any other width leaves text null but still
     * advances by that width.
     */
    private static StringResult readTypedValue(byte[] array, int index, int type) {
        StringResult stringResult = new StringResult();

        int newIndex = index;
        // the mapped type is also the number of bytes the value occupies
        stringResult.consumed = TypeMapper.convertType(type);
        if (1 == stringResult.consumed) {
            stringResult.text = String.valueOf(array[newIndex]);
        } else if (4 == stringResult.consumed) {
            stringResult.text = String.valueOf(readIntAsLong(array, newIndex));
        } else if (9 == stringResult.consumed) {
            stringResult.text = readIntAsLong(array, newIndex) + ","
                    + readIntAsLong(array, newIndex + 4) + ","
                    + (int)array[newIndex + 8];
        }

        return stringResult;
    }

    /**
     * Any exception, such as a failed subclass cast or a short buffer, is logged and swallowed.
     * The device is still returned, with consumed counting only the bytes advanced before the
     * failure.
     */
    public static AttributeResult applyAttribute(Device old, byte command, byte[] array, int index) {
        AttributeResult attributesResult;

        int newIndex = index;
        AppLog.logDebug(TAG, "handleDeviceAttribs before factory device=" + old);
        Device attribute;
        if (null == old) {
            attribute = DeviceFactory.createDeviceFromProtocol(command);
        } else {
            attribute = DeviceFactory.convertDevice(old, command);
        }
        AppLog.logDebug(TAG, "handleDeviceAttribs after factory result=" + attribute);

        try {
            AppLog.logDebug(TAG, "handleDeviceAttribs subCommandType=" + command);
            int interval;
            switch (command) {
                case 19:
                    // Interval cases advance the index before the cast, so a failed cast still
                    // counts 4 bytes. In one-byte cases the cast runs before the argument's
                    // increment, so a failed cast counts 0.
                    interval = readInt(array, newIndex);
                    newIndex += 4;
                    ((MultiFunctionDevice) attribute).setInfrInterval(interval);
                    break;
                case 20:
                    interval = readInt(array, newIndex);
                    newIndex += 4;
                    ((MultiFunctionDevice) attribute).setTempInterval(interval);
                    break;
                case 21:
                    interval = readInt(array, newIndex);
                    newIndex += 4;
                    ((MultiFunctionDevice) attribute).setHumiInterval(interval);
                    break;
                case 22:
                    interval = readInt(array, newIndex);
                    newIndex += 4;
                    ((MultiFunctionDevice) attribute).setAcceInterval(interval);
                    break;

                // Flags use only the low bit of their byte: 0x03 reads as true and 0x02 as false.
                case 3:
                    ((MultiFunctionDevice) attribute).setInfrared((array[newIndex++] & 0x01) == 1);
                    break;
                // Temperature and humidity are passed as signed bytes, so 0xF6 arrives as -10.
                case 4:
                    ((MultiFunctionDevice) attribute).setTemperature(array[newIndex++]);
                    break;
                case 5:
                    ((MultiFunctionDevice) attribute).setHumidity(array[newIndex++]);
                    break;
                case 6:
                    ((MultiFunctionDevice) attribute).setAcceleration((array[newIndex++] & 0x01) == 1);
                    break;

                case 15:
                    ((GatewayDevice) attribute).setVolume(array[newIndex++]);
                    break;

                case 14:
                    // The admin user and password are each length-prefixed; an empty password
                    // becomes an empty string, while an empty admin user stays null.
                    StringResult adminResult = readString(array, newIndex);
                    newIndex += adminResult.consumed;
                    StringResult passwordResult = readString(array, newIndex);
                    newIndex += passwordResult.consumed;
                    ((CameraDevice) attribute).setAdminUser(adminResult.text);
                    if (passwordResult.text != null) {
                        ((CameraDevice) attribute).setAdminPassword(passwordResult.text);
                    } else {
                        ((CameraDevice) attribute).setAdminPassword("");
                    }
                    break;

                // The command is a signed byte, so this case matches 0x81.
                case -127:
                    ((SocketDevice) attribute).setPowerOn((array[newIndex++] & 0x01) == 1);
                    break;

                case 10:
                    ((GasDevice) attribute).setAlarmOn((array[newIndex++] & 0x01) == 1);
                    break;
                case 2:
                    ((WaterLevelDevice) attribute).setOn((array[newIndex++] & 0x01) == 1);
                    break;
                case 9:
                    ((SmokeDevice) attribute).setAlarmOn((array[newIndex++] & 0x01) == 1);
                    break;
                case 1:
                    ((DoorDevice) attribute).setOpen((array[newIndex++] & 0x01) == 1);
                    break;

                case 33:
                    // These values are set on the base Device type, so no cast is needed.
                    int vn = readInt(array, newIndex);
                    newIndex += 4;
                    attribute.setDeviceVersionNum(vn);
                    StringResult deviceVersionResult = readString(array, newIndex);
                    newIndex += deviceVersionResult.consumed;
                    attribute.setDeviceVersion(deviceVersionResult.text);
                    StringResult manufactureStringResult = readString(array, newIndex);
                    newIndex += manufactureStringResult.consumed;
                    attribute.setDeviceManufactureString(manufactureStringResult.text);
                    break;
                case 8:
                    // The battery byte is read unsigned, capped at 200 and halved: 150 gives 75.0
                    // and 250 gives 100.0.
                    int vol = array[newIndex++] & 0xFF;
                    vol = vol > 200 ? 200 : vol;
                    attribute.setBatVol(vol / 2f);
                    break;
                case 11:
                    ((LightDevice) attribute).setOn((array[newIndex++] & 0x01) == 1);
                    break;
                case 12:
                    ((LightDevice) attribute).setBrightness(array[newIndex++] & 0xFF);
                    break;
                case 13:
                    // attribute is not stored; skip its bytes
                    newIndex += 3;
                    break;

                case 7:
                    // Power is an unsigned two-byte value.
                    int power = readShort(array, newIndex);
                    newIndex += 2;
                    ((SocketDevice) attribute).setPower(power);
                    break;
                // Unknown commands read nothing, so consumed is 0.
                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(TAG, "handleDeviceAttribs exception:", e);
        }

        attributesResult = new AttributeResult(newIndex - index, attribute);


        return attributesResult;
    }


    private static int highBit(byte b) {
        // The arithmetic shift copies the sign bit down and the mask keeps bit 0, so 0x85 gives 1
        // and 0x05 gives 0.
        return (b >> 7) & 0x1;
    }

}
