// Stand-in for the phone's Nokia sound API (com.nokia.mid.sound): it keeps the tune's playing
// state as the game reads it (0 playing, 1 stopped) and makes no noise.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
