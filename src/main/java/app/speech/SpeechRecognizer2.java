/*
 * Runs one speech recognition session over a WebSocket. The constructor prepares 16 kHz mono
 * 16-bit recording and a request with punctuation, voice-activity and length limits. It then gets
 * a token, from cache or from a background fetch, opens the socket with it, and starts the
 * recording task. onOpen sends the start command, and once the server answers START the recording
 * loop sends each buffer it reads as a binary frame. The volatile state decides which replies
 * reach the listener: RESTART drops them until a new START, END lets the END reply reach onFinish,
 * and FINISH silences all of them.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import com.elvator.common.Speaker;
import com.elvator.inputmethod.DMIMApplication;
import com.huawei.rasr.bean.EventType;
import com.huawei.rasr.bean.RasrRequest;
import com.huawei.rasr.bean.RasrResponse;
import com.huawei.rasr.bean.RespType;
import com.huawei.rasr.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer2 extends WebSocketListener {
    private HuaweiListener listener;

    private String audioFormat = "pcm16k16bit";
    private String languageModel = "chinese_16k_common";

    /**
     * Sized to AudioRecord's minimum buffer for this format, so each frame sent holds at most this
     * many bytes.
     */
    private final byte[] audioBuffer;
    private final AudioRecord audioRecord;
    /**
     * Built during field initialization, before the constructor body runs; null when the embedded
     * credentials cannot be decrypted.
     */
    private final UserInfo userInfo = buildUserInfo();
    private final RasrRequest request;
    /**
     * Assigned only in onOpen, so it stays null until the connection opens; every sender checks it
     * or runs only after START.
     */
    private WebSocket socket;

    /**
     * Volatile because the recording thread polls it while socket callbacks and callers change it
     * from other threads.
     */
    private volatile RecognizerState state = RecognizerState.INIT;

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<RasrRequest, Integer, Boolean> fetchTokenTask = new AsyncTask<RasrRequest, Integer, Boolean>() {
        private String token;
        private RasrResponse errorResponse = null;

        @Override
        protected Boolean doInBackground(RasrRequest... rasrRequests) {
            try {
                token = TokenProvider.fetchToken(userInfo);
            } catch (Exception e) {
                errorResponse = new RasrResponse();
                errorResponse.setError_code("网络出错：");
                errorResponse.setError_msg(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (errorResponse != null) {
                listener.onError(errorResponse);
            } else {
                connectWithToken(token);
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    private AsyncTask<RasrRequest, Integer, Boolean> recordTask = new AsyncTask<RasrRequest, Integer, Boolean>() {
        private RasrResponse errorResponse = null;

        @Override
        protected Boolean doInBackground(RasrRequest... rasrRequests) {
            boolean success = false;
            RecognizerState state = SpeechRecognizer2.this.state;
            try {
                final int audioState = audioRecord.getState();
                if (audioState == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.startRecording();
                    // While the state is not START, for example while waiting for the server's
                    // START reply or during RESTART, the loop spins without reading. It exits only
                    // when finish or end cancels the task.
                    while (!isCancelled()) {
                        if (state != SpeechRecognizer2.this.state) {
                            state = SpeechRecognizer2.this.state;
                        }
                        if (SpeechRecognizer2.this.state != RecognizerState.START) {
                            continue;
                        }
                        // read blocks until audio is available; a zero or negative result, which
                        // is an error code, sends nothing.
                        int readLength = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                        if (readLength > 0) {
                            ByteString data = ByteString.of(audioBuffer, 0, readLength);
                            // socket is already set here, because START is only assigned from a
                            // server reply on that same socket.
                            socket.send(data);
                        }
                    }
                    success = !isCancelled();
                } else {
                    errorResponse = new RasrResponse();
                    // The error code is the recorder's state value.
                    errorResponse.setError_code(audioState + "");
                    errorResponse.setError_msg("无法录音，可能是其他应用正在录音或者没有允许示例键盘录音权限！");
                }
            } catch (Exception e) {
                errorResponse = new RasrResponse();
                errorResponse.setError_code("录音或网络出错：");
                errorResponse.setError_msg(e.getMessage());
            } finally {
                // The recorder is released here and an AsyncTask runs only once, so an instance
                // records only once. Restarts reuse the same socket instead. A recorder that
                // failed to initialize cannot be stopped.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (errorResponse != null) {
                listener.onError(errorResponse);
            }
        }
    };

    public SpeechRecognizer2() {
        int minBufferSize = AudioRecord.getMinBufferSize(16000,
                                                         AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioBuffer = new byte[minBufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                                      AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        request = new RasrRequest();
        // Punctuation follows the stored MscHasSymbol preference, which defaults to on.
        if (Speaker.getInstance().getBoolean("MscHasSymbol", true)) {
            request.setAddPunc("yes");
        } else {
            request.setAddPunc("no");
        }
        request.setVadHead(5000); // ms
        request.setVadTail(1800); // ms
        request.setMaxSeconds(60); // s
        request.setIntermediateResult("no");
        request.setAudioFormat(audioFormat);
        request.setProperty(languageModel);

        if (userInfo == null) {
            // Nothing is recorded or sent; setListener reports the missing credentials.
            audioRecord.release();
            return;
        }
        // A cached token for the project connects at once; without one, fetchTokenTask fetches a
        // token and connects in its onPostExecute.
        String token = TokenProvider.cachedToken(userInfo.getProjectId());
        if (token == null) {
            fetchTokenTask.execute(request);
        } else {
            connectWithToken(token);
        }
        // With AsyncTask's default serial executor, the recording loop's background work starts
        // only after any token fetch's doInBackground returns.
        recordTask.execute();
    }

    private void connectWithToken(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", token);
        // Opening is asynchronous; socketListener receives onOpen, or onFailure, later.
        HttpClientUtil.openWebSocket(userInfo.getUrl(), headers, socketListener);
    }

    private static UserInfo buildUserInfo() {
        Context context = DMIMApplication.context;
        String certSerial = CryptoUtils.getCertSerial(context, context.getPackageName());
        // The decrypted text must hold at least five comma-separated fields. Without the signing
        // certificate it was made for, nothing decrypts: there is no UserInfo and no session.
        String plain = CryptoUtils.decryptAes(certSerial,
                "MmT5gywECy+o2CqzsLfvRtySN7GsLu/oIfQj0u8d4ikKnfTdU4w4dEHQyoAJVAMOmfAFMyPxNsHy\nN2fMYVrCmKr3aX4jFW7mZ9yMOyNP3Ewhxej7DxbalN2mDLUDzX0F",
                "2eAHUxwj8+6yLAXmGze9tSKA1WAFHIzLiB7ooqRAO/SAQlJJKhts1Wv06IdcP+E9nKPRnBoKzPtH\nRSgrvIFPjE1SyZwykCTNGyHzcTfzdeeXr0xReeNdEdVjId/Jzv22");
        if (plain == null) {
            return null;
        }
        String[] user = plain.split(",");
        return new UserInfo(user[0], user[1], user[2], user[3], user[4]);
    }

    /**
     * Drops the current utterance but keeps the socket open. onMessage then ignores every reply
     * until a START, and setListener sends a new start command while the state is still RESTART.
     * Before the socket opens, only the state changes, and onOpen still sends the start command.
     */
    public void cancelAndRestart() {
        state = RecognizerState.RESTART;
        if (socket == null) {
            return;
        }
        String stop = "{  \"command\": \"END\",  \"cancel\": true}";
        socket.send(stop);
    }

    /**
     * Call this right after construction, because socket callbacks report through the listener.
     * Without credentials the error is reported at once.
     */
    public void setListener(HuaweiListener listener) {
        this.listener = listener;
        if (userInfo == null) {
            RasrResponse noCredentials = new RasrResponse();
            noCredentials.setError_code("语音识别不可用");
            noCredentials.setError_msg("缺少识别服务的账号凭据");
            listener.onError(noCredentials);
            return;
        }
        if (state == RecognizerState.RESTART) {
            String startCmd = request.constructParams();
            socket.send(startCmd);
        }
    }

    /**
     * Cancels the session. FINISH turns every later socket callback into a no-op, so no onFinish
     * follows. socket stays null until onOpen.
     */
    public void finish() {
        state = RecognizerState.FINISH;
        // cancel(true) interrupts the background threads. The recording loop sees isCancelled on
        // its next pass, then stops and releases the recorder.
        fetchTokenTask.cancel(true);
        recordTask.cancel(true);
        // Without a socket (not open yet, or no credentials) there is nothing to tell the server.
        if (socket == null) {
            return;
        }
        String stop = "{  \"command\": \"END\",  \"cancel\": true}";
        socket.send(stop);
        // Close code 1000 is a normal closure, and messages queued before it, including the END
        // command, are sent first.
        socket.close(1000, null);
    }

    /**
     * Ends gracefully. The server's END reply then triggers onFinish, since the state is END.
     */
    public void end() {
        state = RecognizerState.END;
        fetchTokenTask.cancel(true);
        // Stopping the recording loop here means no audio is sent after the END command below.
        recordTask.cancel(true);
        // Without a socket (not open yet, or no credentials) there is nothing to tell the server.
        if (socket == null) {
            return;
        }
        String stop = "{  \"command\": \"END\",  \"cancel\": false}";
        socket.send(stop);
        socket.close(1000, null);
    }

    /**
     * These callbacks run on OkHttp's threads, so listener methods are invoked there and not on
     * the main thread.
     */
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // A socket opening after finish() is closed at once and never stored.
            if (state == RecognizerState.FINISH) {
                webSocket.close(1000, null);
                return;
            }
            socket = webSocket;
            // 101 Switching Protocols marks a successful upgrade; any other code ends the session
            // with an error.
            if (response.code() == 101) {   // 101成功
                String startCmd = request.constructParams();
                socket.send(startCmd);
            } else {
                RasrResponse rasrResponse = new RasrResponse();
                rasrResponse.setError_code(response.code() + "");
                rasrResponse.setError_msg(response.message());
                state = RecognizerState.END;
                listener.onError(rasrResponse);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (state == RecognizerState.FINISH) {
                return;
            }
            // Replies are parsed before the RESTART check so that the check can see the reply
            // type.
            RasrResponse rasrResponse = app.json.JsonUtils.parseObject(text, RasrResponse.class);
            RespType respType = rasrResponse.getResp_type();
            // During RESTART, results and events from the cancelled utterance are discarded until
            // the server acknowledges the new start.
            if (state == RecognizerState.RESTART && respType != RespType.START) {
                return;
            }
            switch (respType) {
            case START:
                // This is what lets the recording loop begin sending audio.
                state = RecognizerState.START;
                break;
            case EVENT:
                EventType type = rasrResponse.getEvent();
                if (type != null) {
                    switch (type) {
                    case EXCEEDED_SILENCE:
                    case VOICE_END:
                        // Both a silence timeout and the end of speech are reported as onAsrEnd;
                        // other event types are ignored.
                        listener.onAsrEnd();
                        break;
                    }
                }
                break;
            case RESULT:
                listener.onResult(rasrResponse);
                break;
            case ERROR:
            case FATAL_ERROR:
                listener.onError(rasrResponse);
                break;
            case END:
                // recognition finished
                if (state == RecognizerState.END) {
                    listener.onFinish();
                }
                break;
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (state == RecognizerState.FINISH) {
                return;
            }
            // response may be null
            int errorCode = -1;
            String errorMsg = "连接出错。";
            if (response != null) {
                errorCode = response.code();
                errorMsg = response.message();
            }
            RasrResponse rasrResponse = new RasrResponse();
            rasrResponse.setError_code(errorCode + "");
            rasrResponse.setError_msg(errorMsg);
            // Leaving START makes the recording loop stop sending frames, although it keeps
            // running until cancelled.
            state = RecognizerState.END;
            listener.onError(rasrResponse);
        }
    };


    private enum RecognizerState {
        INIT,
        TOKEN,
        CONNECT,
        START,
        RESTART,
        END,
        FINISH
    }

}
