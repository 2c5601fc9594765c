/*
 * Holds shared constants: the location host and controller segment joined into the waybill request
 * URL, the version code from BuildConfig, and directory and database file names.
 */
package com.peldetor.id.staf;

public interface Config {

    String DOMAIN_LOCATION      = "shop-location.example";

    String CONTROLLER_LOCATION  = "location";

    int APP_VERSION        = BuildConfig.VERSION_CODE;
    String APP_DOMAIN      = "shop-api.example";
    String APP_DIR         = "STAF";
    String IMAGES_DIR      = "images";
    String PDF_DIR         = "pdf";
    String EXCEL_DIR       = "excel";
    String DB_APP_FILENAME  = "app_data.db";
    String DB_DATA_FILENAME = "data.db";
    String DB_IMAGE_FILENAME = "image.db";
    String DB_MASTER_FILENAME = "master_data.db";

}
