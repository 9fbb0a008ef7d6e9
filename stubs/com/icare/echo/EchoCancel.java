// Small working replacement for the iCare camera's sound-pairing library, which is not served.
// voiceEncode turns each byte of the text's UTF-8 form into a tone of its own pitch, as 16 kHz
// 16-bit mono little-endian PCM.
package com.icare.echo;

import android.content.Context;
import android.media.AudioManager;

import java.nio.charset.StandardCharsets;

public class EchoCancel {
    private static final int SAMPLE_RATE = 16000;
    private static final int TONE_SAMPLES = SAMPLE_RATE / 20;
    private static final double BASE_HZ = 1000;
    private static final double STEP_HZ = 25;

    /** The first length characters of text as tones. */
    public static byte[] voiceEncode(String text, int length) {
        byte[] bytes = text.substring(0, length).getBytes(StandardCharsets.UTF_8);
        byte[] pcm = new byte[bytes.length * TONE_SAMPLES * 2];
        for (int i = 0; i < bytes.length; i++) {
            double hz = BASE_HZ + (bytes[i] & 0xff) * STEP_HZ;
            for (int j = 0; j < TONE_SAMPLES; j++) {
                short sample = (short) (Math.sin(2 * Math.PI * hz * j / SAMPLE_RATE) * 16000);
                int k = (i * TONE_SAMPLES + j) * 2;
                pcm[k] = (byte) sample;
                pcm[k + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }

    /** Sends the sound to the speaker. */
    public static void setplayertospeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
    }
}
