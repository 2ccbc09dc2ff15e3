/*
 * STAND-IN (stubs/): a sound card for machines without one. Java Sound finds this provider through
 * META-INF/services; its one mixer hands out lines that take sound at playing speed and discard it,
 * so the emulator's MIDI player runs. On the run and test classpath only, never in the game.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class DiscardMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Discard", "stubs", "Plays sound into nothing", "1.0") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return new DiscardMixer();
    }
}
