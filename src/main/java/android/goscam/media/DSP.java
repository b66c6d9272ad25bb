/*
 * Holds the DSP parameter set that the settings dialog shows and edits, and declares the native
 * calls that exchange it. Configs keeps one field per parameter, each starting at FLAG_UNUSED.
 * getValue and setValue reach those fields through an E_CONFIG constant and pass every value as a
 * float. E_CONFIG gives each parameter a display label, an index and flags saying whether it is an
 * on/off switch or read-only, and parse maps a label or a list position back to a constant. A
 * whole Configs object is handed to nativeDspSet or nativeDspGet in a single call.
 */
package android.goscam.media;

import android.app.Application;

/**
 * Digital signal processing
 */
public class DSP {
    /**
     * As a float field this becomes -2015.0f, and casting that back to int gives -2015 again, so
     * the same int comparison detects unset int and float fields alike.
     */
    public static final int FLAG_UNUSED = -2015;        // Marks a value as unset, so that 0 stays a usable value

    // Enabled items of DSP. ! Note: You cannot use indexs other than these !
    private static final int IDX_VAD                = 0;
    private static final int IDX_DENOISE            = 1;
    private static final int IDX_AGC                = 2;
    private static final int IDX_AGC_INCREMENT      = 3;
    private static final int IDX_AGC_DECREMENT      = 4;
    private static final int IDX_AGC_LEVEL          = 5;
    private static final int IDX_AGC_MAXGAIN        = 6;
    private static final int IDX_AGC_TARGET         = 7;
    private static final int IDX_AGC_GAIN           = 8;
    private static final int IDX_AGC_LOUDNESS       = 9;
    private static final int IDX_DEREVERB           = 10;
    private static final int IDX_DEREVERB_LEVEL     = 11;
    private static final int IDX_DEREVERB_DECAY     = 12;
    private static final int IDX_ECHO_SUPPRESS      = 13;
    private static final int IDX_ECHO_SUPPRESS_ACTIVE = 14;
    private static final int IDX_NOISE_SUPPRESS     = 15;
    private static final int IDX_PSD_SIZE           = 16;
    private static final int IDX_NOISE_PSD_SIZE     = 17;
    private static final int IDX_PROB               = 18;
    private static final int IDX_PROB_CONTINUE      = 19;
    private static final int IDX_PROB_START         = 20;

    public static final String DISABLED = "OFF";

    /**
     * DSP config class.
     */
    public static final class Configs
    {
        /**
         * Neither array can be reached through getValue or setValue, and the constructor does not
         * touch them, so they start as null; psdSize and noisePsdSize are separate scalar fields.
         */
        public int [] psd=null;         // Power spectrum density
        public int [] noisePsd=null;    // Noise power spectrum density
        public int vad           = 0;   // Voice activity detection
        public int denoise       = 1;   // Denoise
        public int agc           = 0;   // Auto gain control
        public int agcIncrement  = 0;   //  AGC max-gain increment
        public int agcDecrement  = 0;   //  AGC max-gain decrement
        /**
         * One of only three float fields, with dereverbLevel and dereverbDecay; setValue stores
         * these without truncation.
         */
        public float agcLevel    = 24000.0f;                    //  AGC level estimate (one shot)
        public int agcMaxGain    = 0;   //  AGC maximum gain allowed
        public int agcTarget;           //  AGC target
        public int agcGain       = 0;   //  Gain applied by AGC (read-only)
        public int agcLoudness   = 0;   //  Loudness estimate (read-only)
        public int dereverb      = 0;   // Enable dereverb
        public float dereverbLevel      = 0.0f; //  Essentially the late reverberation tail length, in range 0..1
        public float dereverbDecay      = 0.0f; //  Adjust the initial (early) reflexions, in range 0..1
        public int noiseSuppress = 0;   //  Maximum attenuation of the noise in dB (negative number)
        public int echoSuppress  = 0;   //  Maximum attenuation of the residual echo in dB (negative number)
        public int echoSuppressActive = 0;//  Maximum attenuation of the residual echo in dB when near end is active

        public int psdSize       = 0;
        public int noisePsdSize  = 0;
        public int prob;                // Speech probability (read-only)
        public int probContinue = 0;
        public int probStart = 0;


        /**
         * Runs after the field initializers, so every scalar field ends up as FLAG_UNUSED whatever
         * its declared default: denoise becomes -2015 rather than 1, and agcLevel becomes -2015.0f
         * rather than 24000.0f.
         */
        public Configs()
        {
            agcLevel = FLAG_UNUSED;
            agcTarget = FLAG_UNUSED;
            vad = FLAG_UNUSED;
            denoise = FLAG_UNUSED;
            agc = FLAG_UNUSED;
            agcIncrement = FLAG_UNUSED;
            agcDecrement = FLAG_UNUSED;
            agcMaxGain = FLAG_UNUSED;
            agcGain = FLAG_UNUSED;
            agcLoudness = FLAG_UNUSED;
            dereverb = FLAG_UNUSED;
            dereverbLevel = FLAG_UNUSED;
            dereverbDecay = FLAG_UNUSED;
            echoSuppress = FLAG_UNUSED;
            echoSuppressActive = FLAG_UNUSED;
            noiseSuppress = FLAG_UNUSED;
            psdSize = FLAG_UNUSED;
            noisePsdSize = FLAG_UNUSED;
            prob = FLAG_UNUSED;
            probContinue = FLAG_UNUSED;
            probStart = FLAG_UNUSED;
        }

        /**
         * Int fields are widened to float, so agcMaxGain = 30 comes back as 30.0f. Every E_CONFIG
         * constant has a case here. A null config throws NullPointerException at the switch.
         */
        public float getValue(E_CONFIG config)
        {
            float value = FLAG_UNUSED;
            switch (config)
            {
                case vad:
                    value = vad;
                    break;
                case denoise:
                    value = denoise;
                    break;
                case agc:
                    value = agc;
                    break;
                case agcIncrement:
                    value = agcIncrement;
                    break;
                case agcDecrement:
                    value = agcDecrement;
                    break;
                case agcLevel:
                    value = agcLevel;
                    break;
                case agcMaxGain:
                    value = agcMaxGain;
                    break;
                case agcTarget:
                    value = agcTarget;
                    break;
                case agcGain:
                    value = agcGain;
                    break;
                case agcLoudness:
                    value = agcLoudness;
                    break;
                case dereverb:
                    value = dereverb;
                    break;
                case dereverbLevel:
                    value = dereverbLevel;
                    break;
                case dereverbDecay:
                    value = dereverbDecay;
                    break;
                case echoSuppress:
                    value = echoSuppress;
                    break;
                case echoSuppressActive:
                    value = echoSuppressActive;
                    break;
                case noiseSuppress:
                    value = noiseSuppress;
                    break;
                case psdSize:
                    value = psdSize;
                    break;
                case noisePsdSize:
                    value = noisePsdSize;
                    break;
                case prob:
                    value = prob;
                    break;
                case probContinue:
                    value = probContinue;
                    break;
                case probStart:
                    value = probStart;
                    break;
            }

            return value;
        }
        /**
         * The float fields (agcLevel, dereverbLevel, dereverbDecay) keep the value as given; every
         * other value is cut to int before storing.
         */
        public void setValue(E_CONFIG config, float value)
        {
            // The (int) cast truncates toward zero, so 2.9 stores 2 and -3.7 stores -3. A null
            // config throws NullPointerException here.
            switch (config)
            {
                case vad:
                    vad = (int) value;
                    break;
                case denoise:
                    denoise = (int) value;
                    break;
                case agc:
                    agc = (int) value;
                    break;
                case agcIncrement:
                    agcIncrement = (int) value;
                    break;
                case agcDecrement:
                    agcDecrement = (int) value;
                    break;
                case agcLevel:
                    agcLevel = value;
                    break;
                case agcMaxGain:
                    agcMaxGain = (int) value;
                    break;
                case agcTarget:
                    agcTarget = (int) value;
                    break;
                case agcGain:
                    agcGain = (int) value;
                    break;
                case agcLoudness:
                    agcLoudness = (int) value;
                    break;
                case dereverb:
                    dereverb = (int) value;
                    break;
                case dereverbLevel:
                    // Stored as-is, so a fraction in the 0..1 range is kept.
                    dereverbLevel = value;
                    break;
                // Kept as a float for the same reason as dereverbLevel.
                case dereverbDecay:
                    dereverbDecay = value;
                    break;
                case echoSuppress:
                    echoSuppress = (int) value;
                    break;
                case echoSuppressActive:
                    echoSuppressActive = (int) value;
                    break;
                case noiseSuppress:
                    noiseSuppress = (int) value;
                    break;
                case psdSize:
                    psdSize = (int) value;
                    break;
                case noisePsdSize:
                    noisePsdSize = (int) value;
                    break;
                case prob:
                    prob = (int) value;
                    break;
                case probContinue:
                    probContinue = (int) value;
                    break;
                case probStart:
                    probStart = (int) value;
                    break;
            }
        }
    }

    /**
     * One constant per scalar field of Configs. The dialog shows one row per constant, in
     * declaration order.
     */
    public enum E_CONFIG
    {       // Certain parameters corresponding to its field
        vad("VAD", 0, true, false),
        denoise("DENOISE", 1, true, false),
        agc("AGC", 2, true, false),
        /**
         * Declaration position and the index field differ for this pair: agcDecrement is at
         * position 3 with index 4, and agcIncrement is at position 4 with index 3. parse(int) and
         * the dialog look constants up by position.
         */
        agcDecrement("AGC_DECREMENT", 4, false, false),
        agcIncrement("AGC_INCREMENT", 3, false, false),
        agcLevel("AGC_LEVEL", 5, false, false),
        agcMaxGain("AGC_MAXGAIN", 6, false, false),
        agcTarget("AGC_TARGET", 7, false, false),
        /**
         * The five read-only constants are agcGain, agcLoudness, psdSize, noisePsdSize and prob;
         * their rows get no SET button.
         */
        agcGain("AGC_GAIN", 8, false, true),
        agcLoudness("AGC_LOUDNESS", 9, false, true),
        dereverb("DEREVERB", 10, true, false),
        dereverbLevel("DEREVERB_LEVEL", 11, false, false),
        dereverbDecay("DEREVERB_DECAY", 12, false, false),
        echoSuppress("ECHO_SUPPRESS", 13, false, false),
        echoSuppressActive("ECHO_SUPPRESS_ACTIVE", 14, false, false),
        noiseSuppress("NOISE_SUPPRESS", 15, false, false),
        psdSize("PSD_SIZE", 16, false, true),
        noisePsdSize("NOISE_PSD_SIZE", 17, false, true),
        prob("PROB", 18, false, true),
        probContinue("PROB_CONTINUE", 19, false, false),
        probStart("PROB_START", 20, false, false);

        /**
         * Shown as the row text in the dialog, and matched exactly by parse(String).
         */
        public final String label;
        /**
         * Not used by parse(int), which indexes values() by position.
         */
        public final int index;
        /**
         * True only for vad, denoise, agc and dereverb.
         */
        public final boolean isSwitch;              // Shown as an on/off switch
        public final boolean isReadOnly;            // Read-only, no user operations are allowed

        private E_CONFIG(String label, int index, boolean isSwitch, boolean isReadOnly)
        {
            this.label = label;
            this.index = index;
            this.isSwitch = isSwitch;
            this.isReadOnly = isReadOnly;
        }

        /**
         *Based on String lookup config enum
         * @param label
         * @return
         */
        public static E_CONFIG parse(String label)
        {
            // A null or empty label returns null without scanning.
            if (label == null || label.length() == 0)
                return null;
            // The match is exact and case-sensitive, so "AGC_LEVEL" gives agcLevel, while
            // "agc_level" or an unknown label falls through to null.
            for (E_CONFIG e:E_CONFIG.values()) {
                if (e.label.equals(label))
                    return e;
            }

            return null;
        }

        /**
         * Based on the index to find config enum
         * @param index
         * @return
         */
        public static E_CONFIG parse(int index)
        {
            // Indexes by declaration order, not by the index field. Any position outside 0..20
            // returns agc rather than null, e.g. parse(21) and parse(-1) both give agc.
            if (index < 0 || index >= E_CONFIG.values().length)
                return E_CONFIG.agc;
            return E_CONFIG.values()[index];
        }
    }


    /**
     * The dialog calls nativeDspSet and then nativeDspGet with the same Configs object. It opens
     * only when nativeDspState() returns 1.
     */
    public static native void nativeDspSet(Configs config);
    public static native void nativeDspCtrl(int onoff);
    public static native void nativeDspGet(Configs config);
    public static native int nativeDspState();


    @Deprecated
    public static native int nativeGetInt(int iid);
    @Deprecated
    public static native float nativeGetFloat(int iid);
    @Deprecated
    public static native int nativeSetInt(int iid, int param);
    @Deprecated
    public static native float nativeSetFloat(int iid, float param);

    public static native void checkValidApp(Application app);   // Validation of APP legality
}
