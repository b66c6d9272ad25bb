package android.uudom.media;

/**
 * What a GLProgram draws: a 2D texture, a flat colour, or the hardware decoder's external (OES)
 * texture.
 */
enum ProgramType {
    /**
     * TEXTURE_H264 draws the external texture that HwDecoder renders into.
     */
    TEXTURE_2D, TEXTURE_FLATSHADED, TEXTURE_H264
}
