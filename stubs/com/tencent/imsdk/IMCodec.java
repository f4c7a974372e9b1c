// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// A message's elements as the stand-in server keeps them (JSON; bytes in Base64; files by their path).
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;

import java.util.Base64;

final class IMCodec {
    private IMCodec() {
    }

    static JsonArray encode(TIMMessage msg) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < msg.getElementCount(); i++) {
            JsonObject o = encode(msg.getElement(i));
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b == null ? new byte[0] : b);
    }

    private static byte[] bytes(JsonObject o, String f) {
        String s = text(o, f);
        return s == null ? new byte[0] : Base64.getDecoder().decode(s);
    }

    private static String text(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static JsonObject encode(TIMElem e) {
        JsonObject o = new JsonObject();
        o.addProperty("type", e.getType().name());
        if (e instanceof TIMTextElem) {
            o.addProperty("text", ((TIMTextElem) e).getText());
        } else if (e instanceof TIMFaceElem) {
            o.addProperty("index", ((TIMFaceElem) e).index);
            o.addProperty("data", b64(((TIMFaceElem) e).data));
        } else if (e instanceof TIMCustomElem) {
            TIMCustomElem c = (TIMCustomElem) e;
            o.addProperty("data", b64(c.getData()));
            o.addProperty("desc", c.getDesc());
            o.addProperty("ext", b64(c.getExt()));
        } else if (e instanceof TIMImageElem) {
            o.addProperty("path", ((TIMImageElem) e).getPath());
        } else if (e instanceof TIMSoundElem) {
            o.addProperty("path", ((TIMSoundElem) e).getPath());
            o.addProperty("duration", ((TIMSoundElem) e).getDuration());
        } else if (e instanceof TIMVideoElem) {
            TIMVideoElem v = (TIMVideoElem) e;
            o.addProperty("path", v.getVideoPath());
            o.addProperty("videoType", v.getVideoInfo().getType());
            o.addProperty("duration", v.getVideoInfo().getDuaration());
            o.addProperty("snapshotPath", v.getSnapshotPath());
            o.addProperty("snapshotType", v.getSnapshotInfo().getType());
            o.addProperty("width", v.getSnapshotInfo().getWidth());
            o.addProperty("height", v.getSnapshotInfo().getHeight());
        } else if (e instanceof TIMFileElem) {
            o.addProperty("path", ((TIMFileElem) e).getPath());
            o.addProperty("fileName", ((TIMFileElem) e).getFileName());
        } else {
            return null;
        }
        return o;
    }

    static void decode(JsonArray elems, TIMMessage msg) {
        for (JsonElement x : elems) {
            TIMElem e = decode(x.getAsJsonObject());
            if (e != null) {
                msg.addElement(e);
            }
        }
    }

    private static TIMElem decode(JsonObject o) {
        String type = String.valueOf(text(o, "type"));
        switch (type) {
            case "Text": {
                TIMTextElem e = new TIMTextElem();
                e.setText(text(o, "text"));
                return e;
            }
            case "Face": {
                TIMFaceElem e = new TIMFaceElem();
                e.index = (int) num(o, "index");
                e.data = bytes(o, "data");
                return e;
            }
            case "Custom": {
                TIMCustomElem e = new TIMCustomElem();
                e.setData(bytes(o, "data"));
                e.setDesc(text(o, "desc"));
                e.setExt(bytes(o, "ext"));
                return e;
            }
            case "Image": {
                TIMImageElem e = new TIMImageElem();
                e.setPath(text(o, "path"));
                return e;
            }
            case "Sound": {
                TIMSoundElem e = new TIMSoundElem();
                e.setPath(text(o, "path"));
                e.setDuration(num(o, "duration"));
                return e;
            }
            case "Video": {
                TIMVideoElem e = new TIMVideoElem();
                e.setVideoPath(text(o, "path"));
                e.getVideoInfo().setType(text(o, "videoType"));
                e.getVideoInfo().setDuaration(num(o, "duration"));
                e.setSnapshotPath(text(o, "snapshotPath"));
                e.getSnapshotInfo().setType(text(o, "snapshotType"));
                e.getSnapshotInfo().setWidth(num(o, "width"));
                e.getSnapshotInfo().setHeight(num(o, "height"));
                return e;
            }
            case "File": {
                TIMFileElem e = new TIMFileElem();
                e.setPath(text(o, "path"));
                e.setFileName(text(o, "fileName"));
                return e;
            }
            case "GroupTips":
                return new TIMGroupTipsElem(text(o, "groupId"), text(o, "groupName"), (int) num(o, "tipsType"),
                        text(o, "opUser"));
            case "SNSTips": {
                TIMSNSSystemElem e = new TIMSNSSystemElem((int) num(o, "subType"));
                if (o.has("pendencies")) {
                    for (JsonElement p : o.getAsJsonArray("pendencies")) {
                        JsonObject po = p.getAsJsonObject();
                        e.getFriendAddPendencyList().add(new TIMFriendPendencyInfo(text(po, "fromUser"),
                                text(po, "addWording"), text(po, "fromUserNickName")));
                    }
                }
                if (o.has("changes")) {
                    for (JsonElement ch : o.getAsJsonArray("changes")) {
                        JsonObject co = ch.getAsJsonObject();
                        e.getChangeInfoList().add(new TIMSNSChangeInfo(text(co, "identifier"), text(co, "nickName")));
                    }
                }
                return e;
            }
            default:
                return null;
        }
    }

    /** A profile as the service keeps it, into the SDK's profile object. */
    static void profile(JsonObject o, TIMUserProfile p) {
        p.nickName = valueOr(text(o, "nickName"));
        p.faceUrl = valueOr(text(o, "faceUrl"));
        p.selfSignature = valueOr(text(o, "selfSignature"));
        p.gender = (int) num(o, "gender");
        p.birthday = num(o, "birthday");
        p.location = valueOr(text(o, "location"));
        if (o.has("customInfo") && o.get("customInfo").isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> e : o.getAsJsonObject("customInfo").entrySet()) {
                p.customInfo.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            }
        }
    }

    private static String valueOr(String s) {
        return s == null ? "" : s;
    }
}
