package entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the gallery with the paths of its images.
 */
public class PhotoDirectory {

    public String directory;

    /**
     * Starts empty, and the getter returns this same list, so callers add paths through
     * getPhotoes().
     */
    private List<String> photoes = new ArrayList<>();

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public List<String> getPhotoes() {
        return photoes;
    }
}
