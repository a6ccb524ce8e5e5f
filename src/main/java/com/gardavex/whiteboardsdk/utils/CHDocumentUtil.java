/*
 * Sorts a shared document into one display category from flags and paths on the document.
 * documentType tries the checks in a fixed order and returns the first match, so a document
 * matching several checks takes the earliest category.
 */
package com.gardavex.whiteboardsdk.utils;

import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.ShareDoc;

/**
 * 文档分类
 *
 */
public class CHDocumentUtil {
    /**
     * Categories returned by documentType; IMAGE is the fallback, not a positive match.
     */
    public enum DOCUMENT_TYPE {
        WHITEBOARD,//白板
        WEBVIEW,//动态ppt/h5文档/SVG/gif/HTML
        PDF,//pdf
        IMAGE,//普通图片
        MP4,//视频文档
        MP3//音频文档
    }

    /**
     * 文档分类
     *
     * @param shareDoc
     * @return
     */
    public static DOCUMENT_TYPE documentType(ShareDoc shareDoc) {
        // Order matters: a document with file id "0" is a whiteboard even if other flags are set,
        // and web formats win over PDF and media. A null document fails every check and comes back
        // as IMAGE.
        if (isWhiteboard(shareDoc)) {
            return DOCUMENT_TYPE.WHITEBOARD;
        } else if (isWebView(shareDoc)) {
            return DOCUMENT_TYPE.WEBVIEW;
        } else if (isPDFView(shareDoc)) {
            return DOCUMENT_TYPE.PDF;
        } else if (isMp4(shareDoc)) {
            return DOCUMENT_TYPE.MP4;
        } else if (isMp3(shareDoc)) {
            return DOCUMENT_TYPE.MP3;
        } else {
            return DOCUMENT_TYPE.IMAGE;
        }
    }

    public static boolean isWebView(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        boolean webDocument = shareDoc.isDynamicPPT() || shareDoc.isH5Document() || shareDoc.isSvg() || shareDoc.isGif() || shareDoc.isHtml();
        return webDocument;
    }

    public static boolean isWhiteboard(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        // Only the exact text "0" counts; "00" does not.
        return "0".equals(shareDoc.getFileid());
    }

    /**
     * 默认文档
     *
     * @param shareDoc
     * @return
     */
    public static boolean isDefault(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        // Not consulted by documentType.
        return shareDoc.getType() == 1;
    }

    public static boolean isPDFView(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        // Either a swf path ending in ".pdf" or any non-empty cos pdf path marks the document as
        // PDF.
        return shareDoc.getSwfpath().endsWith(".pdf") || !TextUtils.isEmpty(shareDoc.getCospdfpath());
    }

    /**
     * 视频文档
     *
     * @param shareDoc
     * @return
     */
    public static boolean isMp4(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        return shareDoc.isMedia() && shareDoc.isVideo();
    }

    /**
     * 音频文档
     *
     * @param shareDoc
     * @return
     */
    public static boolean isMp3(ShareDoc shareDoc) {
        if (shareDoc == null) {
            return false;
        }
        // Any media document not flagged as video counts as audio.
        return shareDoc.isMedia() && !shareDoc.isVideo();
    }
}
