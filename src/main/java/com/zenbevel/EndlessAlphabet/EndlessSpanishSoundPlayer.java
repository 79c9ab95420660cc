/*
 * Keeps one shared player that maps each sound path, as callers pass it, to the clip ID returned
 * by SoundPlayer, and forwards play, pause, resume, stop and unload calls by that ID. Clips are
 * loaded lazily on first play through loadInternal. A non-looping clip is unloaded when it
 * completes, and stop unloads too, so the next play of the same path loads it again. Every public
 * method catches and logs its own exceptions, so failures never reach the caller.
 */
package com.zenbevel.EndlessAlphabet;

import com.zenbevel.psdk.SoundPlayer;
import com.zenbevel.psdk.infrastructure.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EndlessSpanishSoundPlayer {

	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static EndlessSpanishSoundPlayer instance = new EndlessSpanishSoundPlayer();
    
    /**
     * Keys are paths exactly as callers pass them, query string included; values are SoundPlayer
     * clip IDs. A path has an entry only while its clip is loaded.
     */
    private ConcurrentMap<String, String> pathsToClipIds = new ConcurrentHashMap<String, String>();
    
    private EndlessSpanishSoundPlayer() {
    }
    
    public static EndlessSpanishSoundPlayer getInstance() {
    	return instance;
    }
    
    // Messages without an exception are not logged.
    private static void log(String message) {
    }

    private static void log(String message, Throwable exception) {
        Logger.write(message, exception);
    }
    
    /**
     * Returns everything before the first "?", or the path unchanged when it has none; for example
     * "sounds/a.ogg?v=2" becomes "sounds/a.ogg".
     */
    private String stripQueryStringFromPath(String path) {
    	if (!path.contains("?")) return path;
    	return path.substring(0, path.indexOf("?"));
    }
    
    /**
     * Returns nothing; on a null ID or an exception no entry is recorded, which the play methods
     * detect by looking the path up again.
     */
    private void loadInternal(String path) {
    	try {
            // The query string is removed only for loading, so "a.ogg?v=1" and "a.ogg?v=2" end up
            // as separate entries with separate loads.
            String strippedPath = stripQueryStringFromPath(path);

            log("loadSoundClip has been called from JNI for clip " + strippedPath + ".");

            String clipId;
            if (strippedPath.startsWith("/")) { // This path is in one of the app's expansion files.
            	log("The clip " + strippedPath + " is in one of the expansion files.");
            	
                clipId = SoundPlayer.getInstance().loadFromDownloadedFile(strippedPath);
            } else { // This path is bundled with the APK's assets.
            	log("The clip " + strippedPath + " is bundled with the app's assets.");
                clipId = SoundPlayer.getInstance().loadFromAssets(strippedPath);
            }
            
            if (clipId == null) {
                log("The clip " + strippedPath + " could not be loaded.");
                return;
            }
            
            log("The clip " + strippedPath + " was successfully loaded and assigned an internal ID of " + clipId + ".");
            
            // The clip ID is stored under the original path, which is what callers look up.
            pathsToClipIds.put(path, clipId);
        } catch (Exception ex) {
            log("loadSoundClip threw an exception.", ex);
        }
    }
    
    public void load(String path) {
    	// Nothing is loaded here. The play-operations find no entry for the path in the map
    	// and call loadInternal() to do the loading.
    }

    /**
     * Only logs when the path has no entry. The entry is removed only after SoundPlayer.unload
     * returns, so if that call throws the entry stays.
     */
    public void unload(String path) {
    	try {
            log("unload has been called from JNI for clip " + path + ".");

            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("Could not find any clip ID for path " + path + "; skipping unloading.");
                return;
            }
            
            SoundPlayer.getInstance().unload(clipId);
            
            pathsToClipIds.remove(path);
        } catch (Exception ex) {
            log("unload threw an exception for clip " + path, ex);
        }
    }
    
    /**
     * The map is cleared only after SoundPlayer.unloadAll returns; if that call throws, the map
     * keeps its entries.
     */
    public void unloadAll() {
    	try {
            log("unloadAll has been called from JNI.");
            
            SoundPlayer.getInstance().unloadAll();
            
            pathsToClipIds.clear();
        } catch (Exception ex) {
            log("unloadAll threw an exception.", ex);
        }
    }

    public void play(final String path, float volume, final boolean loop) {
    	try {
            log("play has been called from JNI for clip " + path + ". loop:" + loop + ".");

            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
            	loadInternal(path);
            }
            
            // Looked up again because loadInternal returns nothing; a second miss means loading
            // failed, and the call returns without playing.
            clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("The clip " + path + " had no ID after being loaded; skipping playing.");
                return;
            }
            
            // A non-looping clip is unloaded as soon as it completes, dropping its entry; a
            // looping clip stays loaded until stop, unload or one of the *All methods.
            SoundPlayer.getInstance().play(clipId, volume, loop, new SoundPlayer.CompletionHandler() {				
				@Override
				public void onClipCompleted() {
					if (!loop) {
						log("Automatically unloading clip " + path + " upon completion.");
						unload(path);
					}
				}
			});
        } catch (Exception ex) {
            log("play threw an exception for clip " + path, ex);
        }
    }

    /**
     * Differs from play only in calling SoundPlayer.playFromBeginning; the lazy load, the failure
     * check and the unload-on-completion handler are the same.
     */
    public void playFromBeginning(final String path, float volume, final boolean loop) {
    	try {
            log("playFromBeginning has been called from JNI for clip " + path + ".");
            
            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
            	loadInternal(path);
            }
            
            clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("The clip " + path + " had no ID after being loaded; skipping playing.");
                return;
            }
            
            SoundPlayer.getInstance().playFromBeginning(clipId, volume, loop, new SoundPlayer.CompletionHandler() {				
				@Override
				public void onClipCompleted() {
					if (!loop) {
						log("Automatically unloading clip " + path + " upon completion.");
						unload(path);
					}
				}
			});
        } catch (Exception ex) {
            log("playFromBeginning threw an exception for clip " + path, ex);
        }
    }

    /**
     * Answers false without asking SoundPlayer when the path has no entry, which includes clips
     * never played and non-looping clips already unloaded on completion; an exception also yields
     * false.
     */
    public boolean isPlaying(String path) {
    	boolean isPlaying = false;

    	try {
    		log("isPlaying has been called from JNI for clip " + path + ".");

    		String clipId = pathsToClipIds.get(path);
    		if (clipId == null) {
    			return false;
    		}
    		isPlaying = SoundPlayer.getInstance().isPlaying(clipId);
    	} catch (Exception ex) {
    		log("isPlaying threw an exception for clip " + path, ex);
    	}

    	return isPlaying;
    }

    /**
     * Pausing keeps the entry, so resume later finds the same clip ID; both do nothing for a path
     * with no entry.
     */
    public void pause(String path) {
    	try {
            log("pause has been called from JNI for clip " + path + ".");
            
            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("Could not find any clip ID for path " + path + "; skipping pausing.");
                return;
            }
            
            SoundPlayer.getInstance().pause(clipId);
        } catch (Exception ex) {
            log("pause threw an exception for clip " + path, ex);
        }
    }
    
    public void resume(String path) {
    	try {
            log("resume has been called from JNI for clip " + path + ".");

            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("Could not find any clip ID for path " + path + "; skipping resuming.");
                return;
            }
            
            SoundPlayer.getInstance().resume(clipId);
        } catch (Exception ex) {
            log("resume threw an exception for clip " + path, ex);
        }
    }

    /**
     * Stopping also unloads, so a stopped clip cannot be resumed and the next play loads it again
     * from its path.
     */
    public void stop(String path) {
    	try {
            log("stop has been called from JNI for clip " + path + ".");

            String clipId = pathsToClipIds.get(path);
            if (clipId == null) {
                log("Could not find any clip ID for path " + path + "; skipping stopping.");
                return;
            }
            
            SoundPlayer.getInstance().stop(clipId);
            
            unload(path);
        } catch (Exception ex) {
            log("stop threw an exception for clip " + path, ex);
        }
    }

    /**
     * Stops every clip in SoundPlayer, then empties the map through unloadAll.
     */
    public void stopAll() {
    	try {
            log("stopAll has been called from JNI.");
            
            SoundPlayer.getInstance().stopAll();
            
            unloadAll();
        } catch (Exception ex) {
            log("stopAll threw an exception.", ex);
        }
    }
}
