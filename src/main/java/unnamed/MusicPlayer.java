/*
 * Holds one MMAPI Player for MIDI resources loaded from the classpath. playMusic builds and
 * prefetches it, and loopMusic and playOnce start it only from the PREFETCHED state. The volume
 * field, scaled by 25, sets the level; a volume of 0 or below makes both start methods release the
 * player instead.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    public Player player = null;
    public VolumeControl volumeControl = null;
    public int volume;
    public String resourceName;

    public final void playMusic(String name) {
        releasePlayer();
        try {
            resourceName = name;
            // Any failure while creating or prefetching is caught and printed with resourceName,
            // which is set before creation for that reason.
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            if (player != null && player.getState() != Player.CLOSED) {
                player.realize();
                player.prefetch();
            }
            applyVolume();
        } catch (Exception e) {
            System.out.println("create music error:  " + resourceName);
        }
    }

    public final void applyVolume() {
        if (player != null) {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // VolumeControl levels run 0 to 100, so volume 4 gives full level.
            volumeControl.setLevel(volume * 25);
        }
    }

    public final void loopMusic() {
        if (volume <= 0) {
            releasePlayer();
            return;
        }
        try {
            if (player != null) {
                if (player.getState() == Player.PREFETCHED) {
                    // A loop count of -1 makes the player repeat without end.
                    player.setLoopCount(-1);
                    player.start();
                }
            }
        } catch (Exception e) {

        }
    }

    public final void playOnce() {
        if (volume <= 0) {
            releasePlayer();
            return;
        }
        try {
            if (player != null) {
                if (player.getState() == Player.PREFETCHED) {
                    player.setLoopCount(1);
                    player.start();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void stopMusic() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            player.close();
            player = null;
            System.gc();
            resourceName = null;
        }
    }

    public final void restartMusic() {
        if (player != null && player.getState() != Player.STARTED && volume > 0) {
            // The name argument is read before playMusic's own releasePlayer clears resourceName.
            // The rebuilt player is only prefetched, so it still needs loopMusic or playOnce.
            playMusic(resourceName);
        }
    }
}
