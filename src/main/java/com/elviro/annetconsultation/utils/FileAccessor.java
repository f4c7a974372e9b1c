/*
 * Builds absolute directory paths under the app's external files directory and creates those
 * directories on demand. APPS_ROOT_DIR is computed once, when the class is first loaded, from
 * CCPApplication.getInstance(), and every path constant is built from it, so the application
 * instance must already exist by then. initFileAccess creates a fixed set of these directories in
 * one pass. Each get...PathName method checks FileTools.isHadSDCard, creates its directory if
 * absent, and returns it; when storage is missing or creation fails it shows a toast and returns
 * null. getExternalStorePath instead returns the shared storage root.
 */
package com.elviro.annetconsultation.utils;

import android.os.Environment;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.tools.FileTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App file directory manage.
 */
public class FileAccessor {

    public static final String TAG = FileAccessor.class.getName();

    public static final String EXAMINELIST = "EXAMINELIST"; // 影像列表
    public static final String LIS = "LIS"; // 化验结果
    public static final String PATIENTINFO = "PATIENTINFO"; // 会诊申请单
    public static final String PACSREPORT = "PACSREPORT"; // pacs 报告单
    public static final String EMRLIST = "EMRLIST"; // 病历列表
    public static final String EMR = "EMR"; // 病历
    public static final String BASEINFO = "BASEINFO"; // 病人信息
    public static final String DOCTORADVICE = "DOCTORADVICE"; // 医嘱单

    /* 图片、语音、视频文件根目录 */
    public static final String APPS_ROOT_DIR = getRootDir(CCPApplication.getInstance());
    /* 语音文件保存路径 */
    public static final String IMESSAGE_VOICE = APPS_ROOT_DIR + "/chat/voice";

    /* 图文会诊发送录音存放路径 */
    public static final String CONSULTATION_VOICE = APPS_ROOT_DIR + "/consultationAttachment/upload";

    /* 病历浏览发送录音存放路径 */
    public static final String MEDICALRECORD_VOICE = APPS_ROOT_DIR + "/medicalrecordAttachment/upload";

    /* 图片文件保存路径 */
    public static final String IMESSAGE_IMAGE = APPS_ROOT_DIR + "/chat/image/";
    /* 视频文件保存路径 */
    public static final String IMESSAGE_VIDEO = APPS_ROOT_DIR + "/chat/video/";
    /* 下载图片保存路径 */
    public static final String DOWNLOAD_IMAGE = APPS_ROOT_DIR + "/download/image/";
    /* 用户头像保存路径 */
    public static final String IMESSAGE_AVATAR = APPS_ROOT_DIR + "/chat/avatar";
    /* 消息保存路径 */
    public static final String PUSH_MSG = APPS_ROOT_DIR + "/chat/push";
    /* 程序内部使用日志路径 */
    public static final String APP_DATA_LOG = APPS_ROOT_DIR + "/log";
    /* 执业资格证存放路径 */
    public static final String CERTIFICATION_IMAGE = APPS_ROOT_DIR + "/certification";
    /* 下载附件保存路径 */
    public static final String DOWNLOAD_ATTACHMENT = APPS_ROOT_DIR + "/consultationAttachment/download/";

    /* 病历附件下载保存路径 */
    public static final String DOWNLOAD_RECORD_ATTACHMENT = APPS_ROOT_DIR + "/recordAttachment/download/";

    /* app apk download */
    public static final String DOWNLOAD_APK = APPS_ROOT_DIR + "/apk";
    /* pacs 图像本地路径 */
    public static final String PACS_IMAGE_DATA = APPS_ROOT_DIR + "/data/.image";

    /* pacs 临时图像本地路径 */
    public static final String PACS_UIMAGE_DATA = APPS_ROOT_DIR + "/data/.imagetemp";

    /* pdf 本地路径 */
    public static final String DOWNLOAD_PDF = APPS_ROOT_DIR + "/pdf";
    /* Anesthesia pdf 本地路径 */
    public static final String ANESTHESIA_PDF = APPS_ROOT_DIR + "/anesthesia_pdf";

    /**
     * These three paths are not final, and their getters read them at call time, so reassigning
     * one changes the directory that later calls return and create.
     */
    public static String PATIENTDATA_PATH = APPS_ROOT_DIR + "/data/.PATIENTHOME/";
    public static String CONSULTATION_PATIENTDATA_PATH = APPS_ROOT_DIR + "/data/.C_PATIENTDATA/";
    public static String CLOUD_IMAGE_PATIENTDATA_PATH = APPS_ROOT_DIR + "/data/.CI_PATIENTDATA/";

    /*
     * Get the external app files directory, or an empty string if it is unavailable.
     */
    private static String getRootDir(CCPApplication context) {
        // Passing null asks Android for the root of this app's private directory on external
        // storage. The call may return null when that storage is not available.
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            // Static initializers run only once, so with an empty root every derived constant
            // starts with "/". For example, IMESSAGE_VOICE becomes "/chat/voice" and is not
            // recomputed if storage appears later.
            return "";
        }
        return folder.toString();
	}

	/**
     * initFileAccess directory if not exist.
	 */
    public static void initFileAccess() {
        // Each directory is created together with any missing parents. The mkdirs results are not
        // read, so a failure is only reported when the matching getter runs. CONSULTATION_VOICE,
        // MEDICALRECORD_VOICE, both attachment download paths and the three patient data paths are
        // not created here.
        File voiceDir = new File(FileAccessor.IMESSAGE_VOICE);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }

        File downloadimageDir = new File(FileAccessor.DOWNLOAD_IMAGE);
        if (!downloadimageDir.exists()) {
            downloadimageDir.mkdirs();
        }

        File imageDir = new File(FileAccessor.IMESSAGE_IMAGE);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File videoDir = new File(FileAccessor.IMESSAGE_VIDEO);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        File avatarDir = new File(FileAccessor.IMESSAGE_AVATAR);
        if (!avatarDir.exists()) {
            avatarDir.mkdirs();
        }
        File pushDir = new File(FileAccessor.PUSH_MSG);
        if (!pushDir.exists()) {
            pushDir.mkdirs();
        }
        File logDir = new File(FileAccessor.APP_DATA_LOG);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File certificationDir = new File(FileAccessor.CERTIFICATION_IMAGE);
        if (!certificationDir.exists()) {
            certificationDir.mkdirs();
        }
        File downloadapk = new File(FileAccessor.DOWNLOAD_APK);
        if (!downloadapk.exists()) {
            downloadapk.mkdirs();
        }
        File anesthesia_pdf = new File(FileAccessor.ANESTHESIA_PDF);
        if (!anesthesia_pdf.exists()) {
            anesthesia_pdf.mkdirs();
        }
        File downLoadPdf = new File(FileAccessor.DOWNLOAD_PDF);
        if (!downLoadPdf.exists()) {
            downLoadPdf.mkdirs();
        }
        File pacs_image_data = new File(FileAccessor.PACS_IMAGE_DATA);
        if (!pacs_image_data.exists()) {
            pacs_image_data.mkdirs();
        }

        File pacs_uimage_data = new File(FileAccessor.PACS_UIMAGE_DATA);
        if (!pacs_uimage_data.exists()) {
            pacs_uimage_data.mkdirs();
        }
    }

	/**
	 * Get voice path name String.
	 */
	public static File getVoicePathName() {
		File file = null;
		// Every getter below starts with this storage check. When it fails, the user sees the
		// media_ejected string resource as a toast and the caller gets null, so callers must
		// null-check before building file names.
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		file = new File(IMESSAGE_VOICE);
		// exists() is also true when an ordinary file sits at this path. In that case the File is
		// returned as is, even though it is not a directory.
		if (!file.exists()) {
			if (!file.mkdirs()) {
				// The toast is shown and null is returned. The caller gets no exception, so a null
				// check is the only way to detect the failure.
				ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}
		return file;

	}

	/**
	 * Get consultation voice path name String.
	 */
	public static File getConsultationVoicePathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// The pattern gives an eight-digit day stamp, using the default time zone. A new formatter
		// is built on every call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(new Date());

		// CONSULTATION_VOICE has no trailing slash, so the stamp is glued onto the last segment.
		// For a stamp d the folder is ".../consultationAttachment/upload" + d: one new sibling
		// folder per day, not a subfolder of upload. File drops the trailing "/".
		file = new File(CONSULTATION_VOICE + currentDate + "/");
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}
		}

		return file;

	}

	/**
	 * Get medicalrecord voice path name String.
	 */
	public static File getMedicalRecordVoicePathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// This uses the same per-day stamp as the consultation voice folder. Recordings made on
		// different days land in different folders.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(new Date());

		// The stamp is appended directly to the "upload" segment of MEDICALRECORD_VOICE, giving
		// ".../medicalrecordAttachment/upload" followed by eight digits.
		file = new File(MEDICALRECORD_VOICE + currentDate + "/");
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}
		}

		return file;

	}

	/**
     * Get avatar pic path name String
	 * 
	 * @return pic path name String
     */
	public static File getAvatarPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// The avatar folder is one fixed directory with no date component. All avatars share it.
		file = new File(IMESSAGE_AVATAR);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}
		}

		return file;
	}

	/**
	 * Get push message path name String.
	 */
	public static File getPushPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            // This branch shows a literal Chinese message instead of the media_ejected resource,
            // so its text does not follow the app's language setting.
            ToastUtil.showMessage("储存卡已拔出，或不存在");
			return file;
		}

		file = new File(PUSH_MSG);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}
		}

		return file;
	}

	/**
     * Get image path name String.
	 * 
	 * @return pic path name String
     */
	public static File getImagePathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// IMESSAGE_IMAGE ends with "/", but File normalizes the path, so the returned File names
		// the directory itself.
		file = new File(IMESSAGE_IMAGE);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
    * Get video path name String.
    * 
    * @return video path name String
    */
	public static File getVideoPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// The video folder follows the same rules as the image folder. Its constant's trailing
		// slash is removed by File.
		file = new File(IMESSAGE_VIDEO);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
    * Get log path name String.
    */
	public static File getLogPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// The log directory is returned the same way. A null return means the caller cannot write
		// logs to this location.
		file = new File(APP_DATA_LOG);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
     * Get certification pic path name String.
	 * 
	 * @return pic path name String
     */
	public static File getCertificationPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// This returns the directory under APPS_ROOT_DIR that holds certification images.
		file = new File(CERTIFICATION_IMAGE);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
     * Get patient data directory, or null if it cannot be used.
	 */
	public static File getPatientDataPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// This reads the mutable PATIENTDATA_PATH. The dot-prefixed ".PATIENTHOME" segment makes
		// the folder hidden to tools that skip dot-files.
		file = new File(PATIENTDATA_PATH);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
     * Get consultation patient data directory, or null if it cannot be used.
	 */
	public static File getConsultationPatientDataPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// This reads the mutable CONSULTATION_PATIENTDATA_PATH at call time, so it follows any
		// reassignment.
		file = new File(CONSULTATION_PATIENTDATA_PATH);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
	 * Get cloud image patient data directory, or null if it cannot be used.
	 */
	public static File getCloudImagePatientDataPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// This reads the mutable CLOUD_IMAGE_PATIENTDATA_PATH at call time.
		file = new File(CLOUD_IMAGE_PATIENTDATA_PATH);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
     * Get pacs image directory, or null if it cannot be used.
	 */
	public static File getPacsImageDataPathName() {
		File file = null;
		boolean sdCardExist = FileTools.isHadSDCard();
		if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
			return file;
		}

		// PACS_IMAGE_DATA also lives under the hidden "data" tree, next to the patient data
		// folders. initFileAccess creates it as well, so this call normally only checks that it
		// still exists.
		file = new File(PACS_IMAGE_DATA);
		if (!file.exists()) {
			if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
				file = null;
			}

		}

		return file;
	}

	/**
     * Get pacs temporary image directory, or null if it cannot be used.
     */
    public static File getUImageDataPathName() {
        File file = null;
        boolean sdCardExist = FileTools.isHadSDCard();
        if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
            return file;
        }

        // This directory is the temporary counterpart of PACS_IMAGE_DATA. Callers share it, so
        // files left here by one caller are visible to the others.
        file = new File(PACS_UIMAGE_DATA);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
                file = null;
            }

        }

        return file;
    }

    /**
     * Get the app root directory.
	 * 
	 * @return the app root directory, or null if it cannot be used.
     */
    public static File getAppRootPathName() {
        File file = null;
        boolean sdCardExist = FileTools.isHadSDCard();
        if (!sdCardExist) {
            ToastUtil.showMessage(StringUtil.getResourcesStr(R.string.media_ejected));
            return file;
        }
		// If getExternalFilesDir returned null at class load, APPS_ROOT_DIR is empty. new File("")
		// neither exists nor can be created, so this path ends with the toast and null.
		file = new File(APPS_ROOT_DIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ToastUtil.showMessage("Path to file could not be created");
                file = null;
            }

        }

        return file;
    }

	/**
	 * Get the store path on the SD card storage.
	 *
	 * @return the store path on the SD card storage, or null if there is no SD card.
     */
	public static String getExternalStorePath() {
		// The result stays null when the storage check fails, so callers must handle a null
		// String.
		String result = null;
		if (FileTools.isHadSDCard()) {
			// This is the root of shared external storage, not the app-specific directory behind
			// APPS_ROOT_DIR. The two paths differ, and writing here may need storage permissions.
			result = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		return result;
	}

}
