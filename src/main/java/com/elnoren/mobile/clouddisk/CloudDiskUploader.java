/*
 * Saves local files and note attachments into a cloud-disk folder through a chain of asynchronous
 * requests. Each request is built with RetrofitFactory against the same base URL, and its JSON
 * reply is parsed with the shared Gson. Both public entry points first fetch a user token. A local
 * file then goes through a checksum query, which leads either to a save by checksum or to a full
 * multipart upload. An attachment is either saved from its cloud-disk record or, for video and
 * voice, has an object id resolved first. Every step picks a personal save or a share call by one
 * folder rule, and outcomes reach the caller as text through MessageCallback.showMessage.
 */
package com.elnoren.mobile.clouddisk;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.mobile.clouddisk.upload.UploadProgressListener;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.network.callback.BaseResponseParser;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.Md5Utils;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 封装云盘的上传文件操作
 */
public class CloudDiskUploader {

    /**
     * Lazily created shared instance. The class has no other fields, so every call works only on
     * its own arguments, and concurrent uploads do not share state here.
     */
    private static CloudDiskUploader instance;

    /**
     * Creates the instance on the first call with a check, lock, recheck sequence, so two threads
     * racing on the first call still construct a single object.
     */
    public static CloudDiskUploader getInstance(Context context){

        if(instance == null){
            synchronized (CloudDiskUploader.class){

                if(instance == null){
                    instance = new CloudDiskUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Entry point for a note attachment. It returns at once and reports the outcome later through
     * callback. The context must be a LifecycleOwner, because the token step casts it to one
     * before observing, and that cast throws otherwise.
     */
    public void uploadAttachment(Context context, Attachment attachment, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){

        fetchTokenThenUploadAttachment(context, attachment, clouddisk, share, callback);
    }

    /**
     * Entry point for a local file. The path is token, then checksum query, then either a save by
     * checksum or a multipart upload, each step started from the reply of the one before.
     */
    public void uploadFile(Context context, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){

        fetchTokenThenUploadFile(context, file, clouddisk, share, callback);
    }

    /**
     * Returns the checksum of the file's content (MD5, hex), to be passed as the CRC argument of
     * checkFileCrc. Any read failure is swallowed and yields "", so the CRC query still runs with
     * an empty value.
     */
    private String readFile(File file) {
        String crc = Md5Utils.md5(file);
        return crc == null ? "" : crc;
    }

    /**
     * Requests a user token and, once a final reply arrives, routes the attachment. Type 18
     * carries an AttCloudDiskFile record that is saved or shared directly. Every other type goes
     * through saveAttachmentToCloud, which acts only on types 29 and 26.
     */
    private void fetchTokenThenUploadAttachment(Context context, Attachment attachment, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        // Delegates to parseUserToken, so the parsed UserToken is the value this
                        // request produces for the observer below.
                        return parseUserToken(responseBody);
                    }

                    public UserToken parseUserToken(ResponseBody responseBody) throws IOException {
                        // ResponseBody.string() reads the whole body into memory, and a body can
                        // be consumed only once, so the JSON text is held in a local before
                        // parsing.
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, UserToken.class);
                    }
                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .getUserToken()
                .observe((LifecycleOwner) context, new Observer<ApiResponse<UserToken>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<UserToken> apiResponse) {

                        // A loading state carries no result yet, so nothing happens until a later
                        // success or error reaches the same observer.
                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            // A success with no parsed token is not treated as usable and is
                            // reported with the fixed verification-error text.
                            if (apiResponse.data != null) {

                                // Without an attachment there is nothing to save, so the flow
                                // stops here and no message is shown.
                                if(attachment == null){
                                    return;
                                }

                                // Type 18 attachments are saved by the ids in their
                                // AttCloudDiskFile record and skip the object-id lookup used for
                                // other types. A type 18 attachment without that record ends
                                // silently.
                                if(18 == attachment.getAttachmentType()){
                                    AttCloudDiskFile attCloudDisk = attachment.getAtt_clouddisk();
                                    if(attCloudDisk == null){
                                        return;
                                    }

                                    // The account is read from AccountManager at this moment. The
                                    // token from this reply is passed down to every later request
                                    // of the flow.
                                    dispatchAttCloudDiskSave(context, apiResponse.data.get_token(), AccountManager.getInstance().getAccount(), attCloudDisk, clouddisk, share, callback);
                                }else{

                                    saveAttachmentToCloud(context, apiResponse.data.get_token(), AccountManager.getInstance().getAccount(), attachment, clouddisk, share, callback);
                                }
                            } else {
                                callback.showMessage("验证用户信息出错！");
                            }
                        } else if (apiResponse.isError()) {
                            // Errors are shown with the error's own message text rather than a
                            // fixed string.
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Same token request as the attachment path. On success the file moves on to the checksum
     * query, carrying the new token with it.
     */
    private void fetchTokenThenUploadFile(Context context, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseUserToken(responseBody);
                    }

                    public UserToken parseUserToken(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, UserToken.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .getUserToken()
                .observe((LifecycleOwner) context, new Observer<ApiResponse<UserToken>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<UserToken> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                // Nothing caches the token, so every upload starts with its own
                                // token request.
                                queryFileCrc(context, apiResponse.data.get_token(), file, clouddisk, share, callback);

                            } else {
                                callback.showMessage("验证用户信息出错！");
                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Sends a type 18 cloud-disk record either to the plain save call or to the share call.
     */
    private void dispatchAttCloudDiskSave(Context context, String token, Account account, AttCloudDiskFile attCloudDisk, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){
        // Routing rule, repeated in every dispatcher in this class. When share is present, its
        // folder kind decides. Otherwise the kind of the target folder decides. A personal folder
        // takes the plain save call, and anything else takes the share call, which reads the
        // share info of share, or of clouddisk when there is no share.
        if(share == null){
            if(CloudFolderUtils.isPersonalFolder(clouddisk)){
                saveAttCloudDiskFile(context, account, token, attCloudDisk, clouddisk, callback);
            }else{
                shareAttCloudDiskFile(context, token, account, attCloudDisk, clouddisk, share, callback);
            }
        }else{
            // When share is given, clouddisk stays the destination folder, because its resid is
            // what the save and share calls send, and share only decides the route.
            if(CloudFolderUtils.isPersonalFolder(share)){
                saveAttCloudDiskFile(context, account, token, attCloudDisk, clouddisk, callback);
            }else{
                shareAttCloudDiskFile(context, token, account, attCloudDisk, clouddisk, share, callback);
            }
        }
    }

    /**
     * Copies an existing cloud-disk file into the target folder using the record's owner puid,
     * file id, resid and name. On success the server's message text is shown as it is, whatever
     * its result flag.
     */
    private void saveAttCloudDiskFile(Context context, Account account, String token, AttCloudDiskFile attCloudDisk, CloudDiskFile1 clouddisk, MessageCallback callback) {
        // The first argument is the puid of the current account, read again from AccountManager
        // when the request is built.
        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .saveFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        attCloudDisk.getPuid(),
                        attCloudDisk.getFileId(),
                        attCloudDisk.getResid(),
                        attCloudDisk.getName(),
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            // A success with no parsed body shows nothing at all, unlike the token
                            // step, which reports a fixed text in that case.
                            if (apiResponse.data != null) {

                                callback.showMessage(apiResponse.data.getMsg());

                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }
                    }
                });
    }

    /**
     * Saves the record into a shared folder. The share id comes from share when present, else from
     * clouddisk, and that folder's getShareInfo() is dereferenced directly, so it must carry share
     * info. Argument order differs from saveFileToCloud: the resid comes before the owner puid and
     * file id, and no name is sent.
     */
    private void shareAttCloudDiskFile(Context context, String token, Account account, AttCloudDiskFile attCloudDisk, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {
        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .shareFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        (share != null ? share : clouddisk).getShareInfo().getShareid(),
                        attCloudDisk.getResid(),
                        attCloudDisk.getPuid(),
                        attCloudDisk.getFileId(),
                        token
                )
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                callback.showMessage(apiResponse.data.getMsg());

                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }
                    }
                });

    }

    /**
     * Asks the server about this file's checksum. readFile runs as an argument while the request
     * is being built, so the file is hashed on the calling thread before anything is sent.
     */
    private void queryFileCrc(Context context, String token, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {
        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseFileCrc(responseBody);
                    }

                    public FileCrcResponse parseFileCrc(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, FileCrcResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .checkFileCrc(AccountManager.getInstance().getAccount().getPuid(), token, readFile(file))
                .observe((LifecycleOwner) context, new Observer<ApiResponse<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<FileCrcResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                // The whole parsed reply, not just its crc, is handed on.
                                // onCrcResolved uses the crc to choose between a save by checksum
                                // and a full upload.
                                onCrcResolved(context, token, apiResponse.data, AccountManager.getInstance().getAccount(), file, clouddisk, share, callback);

                            } else {

                                // A success with no body is reported as a plain save failure.
                                callback.showMessage("保存失败");
                            }
                        } else if (apiResponse.isError()) {

                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Resolves the server object id for a type 29 attachment (read through getAtt_video) or a type
     * 26 one (read through getAtt_voice). A non-blank objectId is sent through the same checksum
     * query as local files, and the reply's object id is used. A blank one means objectId2 is used
     * as it is. Example: objectId blank and objectId2 "v2" goes straight to setObjectIdAndDispatch
     * with "v2", and no request is made.
     */
    private void saveAttachmentToCloud(Context context, String token, Account account, Attachment attachment, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback){

        // Both ids start empty, so any other type reaches the blank branch with an empty id, and
        // setObjectIdAndDispatch then does nothing for it.
        String objectId = "";
        String objectId2 = "";

        if(29 == attachment.getAttachmentType()){

            AttVideo attVideo = attachment.getAtt_video();
            // A type 29 attachment without its video record stops here with no message. The voice
            // branch below follows the same rule.
            if(attVideo == null){
                return;
            }

            objectId = attVideo.getObjectId();
            objectId2 = attVideo.getObjectId2();

        }else if(26 == attachment.getAttachmentType()){

            AttVoice attVoice = attachment.getAtt_voice();

            if(attVoice == null){
                return;
            }

            objectId = attVoice.getObjectId();
            objectId2 = attVoice.getObjectId2();
        }

        if(StringUtil.isBlank(objectId)){

            setObjectIdAndDispatch(context, token, objectId2, account, attachment, clouddisk, share, callback);
        }else{

            // The object id takes the checksum argument's place in checkFileCrc, and the objectId
            // of the reply is carried onward.
            RetrofitFactory.createBuilder()
                    .setResponseParser(new BaseResponseParser() {
                        @Override
                        public Object parse(ResponseBody responseBody) throws IOException {
                            return parseFileCrc(responseBody);
                        }

                        public FileCrcResponse parseFileCrc(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            Gson gson = GsonProvider.getGson();
                            return gson.fromJson(json, FileCrcResponse.class);
                        }

                    })
                    .baseUrl("https://disk.example/")
                    .create(CloudDiskApi.class)
                    .checkFileCrc(AccountManager.getInstance().getAccount().getPuid(), token, objectId)
                    .observe((LifecycleOwner) context, new Observer<ApiResponse<FileCrcResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<FileCrcResponse> apiResponse) {

                            if (apiResponse.isLoading()) {
                                return;
                            }

                            if (apiResponse.isSuccess()) {

                                if (apiResponse.data != null) {

                                    // The id from the reply becomes the record's objectId2 in
                                    // setObjectIdAndDispatch and replaces whatever value it had
                                    // before.
                                    setObjectIdAndDispatch(context, token, apiResponse.data.getObjectId(), AccountManager.getInstance().getAccount(), attachment, clouddisk, share, callback);

                                } else {

                                    callback.showMessage("保存失败");
                                }
                            } else if (apiResponse.isError()) {

                                callback.showMessage(apiResponse.error.getMessage());
                            }

                        }
                    });
        }
    }

    /**
     * An empty crc in the reply leads to a full multipart upload. A non-empty crc is sent back to
     * create the entry by checksum, along with the file's size and name but not its bytes.
     */
    private void onCrcResolved(Context context, String token, FileCrcResponse fileCrcResponse, Account account, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {
        // A null file ends the flow with no message.
        if (file == null) {
            return;
        }
        if (StringUtil.isEmpty(fileCrcResponse.getCrc())) {
            dispatchUploadFile(context, token, file, clouddisk, share, callback);
        } else {
            dispatchUploadByCrc(context, token, fileCrcResponse, AccountManager.getInstance().getAccount(), file, clouddisk, share, callback);
        }
    }

    /**
     * Same folder rule as dispatchAttCloudDiskSave. The personal route creates a new entry with
     * createFileByCrc, and the other route saves into the share with saveFileByCrc.
     */
    private void dispatchUploadByCrc(Context context, String token, FileCrcResponse fileCrcResponse, Account account, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {
        if (share == null) {
            if (CloudFolderUtils.isPersonalFolder(clouddisk)) {
                saveNewUploadedFile(context, token, fileCrcResponse, file, clouddisk, callback);
            } else {
                saveUploadedFileByCrc(context, token, fileCrcResponse, file, clouddisk, share, callback);
            }
        } else if (CloudFolderUtils.isPersonalFolder(share)) {
            saveNewUploadedFile(context, token, fileCrcResponse, file, clouddisk, callback);
        } else {
            saveUploadedFileByCrc(context, token, fileCrcResponse, file, clouddisk, share, callback);
        }
    }

    /**
     * Creates the entry in a shared folder from the checksum. The size comes from file.length()
     * and the name from the local file. Every outcome shows a fixed text, and only the server's
     * result flag separates success from failure.
     */
    private void saveUploadedFileByCrc(Context context, String token, FileCrcResponse fileCrcResponse, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudUpload(responseBody);
                    }

                    public CloudUploadResponse parseCloudUpload(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudUploadResponse.class);
                    }

                }).
                baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .saveFileByCrc(AccountManager.getInstance().getAccount().getPuid(),
                        file.length(),
                        file.getName(),
                        (share != null ? share : clouddisk).getShareInfo().getShareid(),
                        fileCrcResponse.getCrc(),
                        clouddisk.getResid(),
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUploadResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if(apiResponse.isSuccess()){

                            if(apiResponse.data != null){

                                // getResult() is the server's own flag, so a reply that parsed
                                // successfully can still report failure.
                                if(apiResponse.data.getResult()){

                                    callback.showMessage("保存成功");
                                }else{

                                    callback.showMessage("保存文件失败");
                                }
                            }else{

                                callback.showMessage("保存文件失败");
                            }
                        }else if(apiResponse.isError()){

                            // An error shows the fixed failure text, not the error's own message,
                            // unlike the token and the save-to-cloud steps.
                            callback.showMessage("保存文件失败");
                        }

                    }
                });

    }

    /**
     * Personal-folder counterpart of saveUploadedFileByCrc. It sends the file name in two slots
     * and the current time in milliseconds. Example: a 2048-byte report.pdf goes out with size
     * 2048 and report.pdf in both name slots. The outcome texts match the shared-folder case.
     */
    private void saveNewUploadedFile(Context context, String token, FileCrcResponse fileCrcResponse, File file, CloudDiskFile1 clouddisk, MessageCallback callback) {

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudUpload(responseBody);
                    }

                    public CloudUploadResponse parseCloudUpload(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudUploadResponse.class);
                    }

                }).
                baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .createFileByCrc(AccountManager.getInstance().getAccount().getPuid(),
                        file.length(),
                        file.getName(),
                        file.getName(),
                        System.currentTimeMillis(),
                        fileCrcResponse.getCrc(),
                        clouddisk.getResid(),
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUploadResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if(apiResponse.isSuccess()){

                            if(apiResponse.data != null){

                                if(apiResponse.data.getResult()){

                                    callback.showMessage("保存成功");
                                }else{

                                    callback.showMessage("保存文件失败");
                                }
                            }else{

                                callback.showMessage("保存文件失败");
                            }
                        }else if(apiResponse.isError()){

                            callback.showMessage("保存文件失败");
                        }

                    }
                });
    }

    /**
     * Full-upload router using the same folder rule. Personal folders go to uploadMultipartFile,
     * and other folders go to uploadMultipartFileWithShare, which adds a shareid part.
     */
    private void dispatchUploadFile(Context context, String token, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        if (share == null) {

            if (CloudFolderUtils.isPersonalFolder(clouddisk)) {

                uploadMultipartFile(context, token, file, clouddisk, callback);
            } else {

                uploadMultipartFileWithShare(context, token, file, clouddisk, share, callback);
            }
        } else if (CloudFolderUtils.isPersonalFolder(share)) {

            uploadMultipartFile(context, token, file, clouddisk, callback);
        } else {

            uploadMultipartFileWithShare(context, token, file, clouddisk, share, callback);
        }
    }

    /**
     * Posts the file as a multipart form with file, fldid, puid and _token parts. Unlike the other
     * steps, it uses enqueue with a raw String body instead of an observed ApiResponse, so the
     * result is not tied to the context's lifecycle.
     */
    private void uploadMultipartFile(Context context, String token, File file, CloudDiskFile1 clouddisk, MessageCallback callback) {

        ProgressRequestBody requestBody = new ProgressRequestBody(file, new UploadProgressListener() {
            @Override
            public void onProgress(long cur, long total, boolean completed) {

            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("fldid", clouddisk.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("_token", token);

        // Both timeouts are raised to Integer.MAX_VALUE, so a slow or large upload is not ended by
        // the client's connect or read timeouts.
        RetrofitFactory.createBuilder()
                .setConnectTimeout(Integer.MAX_VALUE)
                .setReadTimeout(Integer.MAX_VALUE)
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .uploadFile(builder.build())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // Only a non-blank body is parsed. A blank one produces no message at all.
                        if(!StringUtil.isBlank(response.body())){

                            parseUploadResult(response, callback);
                        }

                    }

                    // A network failure is reported to the caller as a plain failure.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        callback.showMessage("保存失败");
                    }
                });

    }

    /**
     * Parses the raw body as CloudBaseResponse. A false result flag gives the failure text, and so
     * does any exception thrown while parsing or reading the flag, such as malformed JSON or a
     * null parse, which the catch turns into the same text.
     */
    private void parseUploadResult(Response<String> response, MessageCallback callback){

        try {
            Gson gson = GsonProvider.getGson();
            String json = response.body();
            CloudBaseResponse baseResponse = gson.fromJson(json, CloudBaseResponse.class);

            if(baseResponse.getResult()){

                callback.showMessage("保存成功");
            }else{

                callback.showMessage("保存失败");
            }
        }catch (Exception e){

            callback.showMessage("保存失败");
            e.printStackTrace();
        }
    }

    /**
     * Same upload with an extra shareid part, taken from share or from clouddisk when share is
     * null, sent through uploadFileWithShare. That folder's share info must be present, for the
     * same reason as in shareAttCloudDiskFile.
     */
    private void uploadMultipartFileWithShare(Context context, String token, File file, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        ProgressRequestBody requestBody = new ProgressRequestBody(file, new UploadProgressListener() {
            @Override
            public void onProgress(long cur, long total, boolean completed) {

            }
        });

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .addFormDataPart("fldid", clouddisk.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("shareid", (share != null ? share : clouddisk).getShareInfo().getShareid())
                .addFormDataPart("_token", token);

        RetrofitFactory.createBuilder()
                .setConnectTimeout(Integer.MAX_VALUE)
                .setReadTimeout(Integer.MAX_VALUE)
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .uploadFileWithShare(builder.build())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // Same blank-body rule as the personal upload: an empty reply ends the
                        // flow silently.
                        if(!StringUtil.isBlank(response.body())){

                            parseUploadResult(response, callback);
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        callback.showMessage("保存失败");
                    }
                });

    }

    /**
     * Writes the resolved id into the attachment's video or voice record as objectId2, which
     * changes the caller's Attachment object, then applies the folder rule. The write must come
     * first, because the save and share calls read getObjectId2() back from that record. Types
     * other than 29 and 26 fall through with no request and no message.
     */
    private void setObjectIdAndDispatch(Context context, String token, String objectId2, Account account, Attachment attachment, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        if(29 == attachment.getAttachmentType()){

            AttVideo attVideo = attachment.getAtt_video();
            if(attVideo == null){
                return;
            }

            attVideo.setObjectId2(objectId2);

            if (share == null) {
                if (CloudFolderUtils.isPersonalFolder(clouddisk)) {
                    saveVideoToCloud(context, account, token, attVideo, clouddisk, callback);
                } else {
                    shareVideoToCloud(context, token, account, attVideo, clouddisk, share, callback);
                }
            } else if (CloudFolderUtils.isPersonalFolder(share)) {
                saveVideoToCloud(context, account, token, attVideo, clouddisk, callback);
            } else {
                shareVideoToCloud(context, token, account, attVideo, clouddisk, share, callback);
            }
        }else if(26 == attachment.getAttachmentType()){

            AttVoice attVoice = attachment.getAtt_voice();
            if(attVoice == null){
                return;
            }

            attVoice.setObjectId2(objectId2);

            if (share == null) {
                if (CloudFolderUtils.isPersonalFolder(clouddisk)) {
                    saveVoiceToCloud(context, account, token, attVoice, clouddisk, callback);
                } else {
                    shareVoiceToCloud(context, token, account, attVoice, clouddisk, share, callback);
                }
            } else if (CloudFolderUtils.isPersonalFolder(share)) {
                saveVoiceToCloud(context, account, token, attVoice, clouddisk, callback);
            } else {
                shareVoiceToCloud(context, token, account, attVoice, clouddisk, share, callback);
            }
        }
    }

    /**
     * Makes sure the saved name has an extension. If the title contains no dot, a dot and the
     * record's type are appended. Example: title "lesson" with type "mp4" becomes "lesson.mp4",
     * while "lesson.v1" is left alone, since any dot counts. An empty title is sent unchanged.
     */
    private void saveVideoToCloud(Context context, Account account, String token, AttVideo attVideo, CloudDiskFile1 clouddisk, MessageCallback callback) {
        String name = attVideo.getFileTitle();
        String type_index = ".";
        int type_start = 0;
        String type = "";
        if (!StringUtil.isEmpty(name)) {
            type_start = name.lastIndexOf(type_index);
            if (type_start == -1) {
                type = attVideo.getType();
                name += type_index + type;
            }
        }

        // The owner puid is sent empty, and objectId2 goes in the slot that carries the file id in
        // saveAttCloudDiskFile, next to the video's resid and the adjusted name.
        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .saveFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        "",
                        attVideo.getObjectId2(),
                        attVideo.getResid(),
                        name,
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                callback.showMessage(apiResponse.data.getMsg());

                            } else {
                                // Unlike the other save handlers, a success with no body here
                                // shows a fixed not-found text.
                                callback.showMessage("文件不存在！");
                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Shares the video with the same argument order as shareAttCloudDiskFile: the video's resid,
     * an empty owner puid, and objectId2 in the file id position. No name is sent.
     */
    private void shareVideoToCloud(Context context, String token, Account account, AttVideo video, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .shareFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        (share != null ? share : clouddisk).getShareInfo().getShareid(),
                        video.getResid(),
                        "",
                        video.getObjectId2(),
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                callback.showMessage(apiResponse.data.getMsg());

                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Same extension rule as saveVideoToCloud. Here the resid slot is also sent empty, so
     * objectId2 and the name are what describe the content.
     */
    private void saveVoiceToCloud(Context context, Account account, String token, AttVoice voice, CloudDiskFile1 clouddisk, MessageCallback callback) {
        String name = voice.getFileTitle();
        String type_index = ".";
        int type_start = 0;
        String type = "";
        if (!StringUtil.isEmpty(name)) {
            type_start = name.lastIndexOf(type_index);
            if (type_start == -1) {
                type = voice.getType();
                name += type_index + type;
            }
        }

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .saveFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        "",
                        voice.getObjectId2(),
                        "",
                        name,
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                if (apiResponse.data != null) {

                                    callback.showMessage(apiResponse.data.getMsg());
                                } else {
                                    callback.showMessage("文件不存在！");
                                }
                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Like shareVideoToCloud, but both the resid and owner puid slots are empty, which leaves
     * objectId2 as the only content reference sent.
     */
    private void shareVoiceToCloud(Context context, String token, Account account, AttVoice voice, CloudDiskFile1 clouddisk, CloudDiskFile1 share, MessageCallback callback) {

        RetrofitFactory.createBuilder()
                .setResponseParser(new BaseResponseParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudBase(responseBody);
                    }

                    public CloudBaseResponse parseCloudBase(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        Gson gson = GsonProvider.getGson();
                        return gson.fromJson(json, CloudBaseResponse.class);
                    }

                })
                .baseUrl("https://disk.example/")
                .create(CloudDiskApi.class)
                .shareFileToCloud(AccountManager.getInstance().getAccount().getPuid(),
                        clouddisk.getResid(),
                        (share != null ? share : clouddisk).getShareInfo().getShareid(),
                        "",
                        "",
                        voice.getObjectId2(),
                        token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> apiResponse) {

                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {

                            if (apiResponse.data != null) {

                                callback.showMessage(apiResponse.data.getMsg());

                            }
                        } else if (apiResponse.isError()) {
                            callback.showMessage(apiResponse.error.getMessage());
                        }

                    }
                });
    }

    /**
     * Receives user-visible outcomes as plain strings, whether server messages, error texts or
     * fixed texts. It is called from Observer callbacks or from Retrofit callbacks, and some paths
     * end without calling it at all.
     */
    public static interface MessageCallback{

        void showMessage(String msg);
    }
}
