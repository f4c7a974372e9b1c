/*
 * Keeps a process-wide set of organization codes that have permission, and answers permission
 * checks against that set plus one fixed code.
 */
package com.elviro.annetconsultation.data;

import java.util.HashSet;

public class HospitalData {
    private static HospitalData instance = null;
    private static  final HashSet<String > orgCodelist = new HashSet<>();
    private HospitalData() {}
    public static void  addHospital(String orgCode){
        orgCodelist.add(orgCode);
    }
    public static void deleteHospital(String orgCode){
        orgCodelist.remove(orgCode);
    }

    public static boolean getPermission(String orgCode) {
        // True for the fixed code even if it was never added; a null code gives true only if null
        // was added, since HashSet accepts null.
        return "ANNET2.2".equals(orgCode)||orgCodelist.contains(orgCode);
    }

    public static HospitalData getInstance() {
        if (instance == null) {
            instance = new HospitalData();
        }
        return instance;
    }
}
