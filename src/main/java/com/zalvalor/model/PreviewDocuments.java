package com.zalvalor.model;

/**
 * A driver, truck, job or location document from the documents list. jobId stays "" for
 * documents that belong to no job.
 */
public class PreviewDocuments {
    private String documentPath = "", documentName = "", documentType = "", jobId = "";

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
