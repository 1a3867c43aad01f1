/*
 * Config entry for one documentation file, whose full name is docName followed by the extension of
 * its DocType.
 */
package de.daltalix.webclient.config.classes;

/**
 * A documentation document of a discipline: its file name under the documentation root, without
 * extension, and its type.
 */
public class DocMapping {
    private String docName;
    private DocType docType;

    public enum DocType {
        /**
         * The extension includes its dot, so docName "x" with PDF gives "x.pdf".
         */
        PDF(".pdf");

        private final String fileExtension;

        DocType(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public String getFileExtension() {
            return fileExtension;
        }
    }

    public String getDocName() {
        return docName;
    }

    public DocType getDocType() {
        return docType;
    }
}
