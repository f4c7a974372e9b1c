package app.pin.ui;

import java.io.File;
import java.io.FileOutputStream;

public final class FileUtils {
    // Helper to create directories
    public static void createDirectories(String fileName) {
        // Extract path elements
        String[] pathElements = fileName.split("/");
        // Segment 0 is the base, and each later segment is created in turn. For example, "a/b/c"
        // makes a/b and then a/b/c; "/x/y" has an empty first segment, so it makes /x and then
        // /x/y. The last segment also becomes a directory, and mkdir results are not checked.
        StringBuilder currentPath = new StringBuilder();

        // Walk PathElements
        for (int i = 1; i < pathElements.length; i++) {
            // Concatenate
            currentPath.append("/").append(pathElements[i]);
            File newPath = new File(pathElements[0] + currentPath);

            // If directory does not exist
            if (!newPath.exists())
                // Create directory
                newPath.mkdir();
        }
    }

    // Helper which writes a file; exceptions are rethrown unchecked
    public static void writeFile(byte[] data, String fileName) {
        try {
            FileOutputStream fos = null;

            try {
                // Create file object
                File file = new File(fileName);

                // Create file output stream
                fos = new FileOutputStream(file.getCanonicalPath());

                // Write byte array to file and flush
                fos.write(data);
                fos.flush();

            } finally {
                // If open, close file
                if (fos != null)
                    fos.close();
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException escape undeclared, and callers get the
            // original exception, not a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
