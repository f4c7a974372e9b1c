package app.model.bean;

import lombok.Data;

/**
 * How often an ID card read by OCR must be confirmed by the user (exemption: -1 never, 0 always,
 * n from the n-th time on).
 */
@Data
public class OcrConfig {
    private int exemption;
}
