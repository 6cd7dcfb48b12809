// A stand-in for the platform's media recorder (android.media.MediaRecorder), whose encoders
// Robolectric doesn't have: a Robolectric shadow (on top of Robolectric's own, which keeps the
// settings and the state) that, when the recording stops, writes an MP4 to the output file that
// was set, as long as the recording ran (pauses left out), with the tracks of the sources that were
// set: an H.264 video track of the set size and frame rate (each frame a plain grey intra picture:
// no pixels reach Robolectric's surface), an AAC track of the silence the stand-in microphone hears.
// The tracks are built with mp4parser from the streams made here.
package com.belrazo.shadows;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {

    private boolean audioSet;
    private boolean videoSet;
    private long startedAt;
    private long pausedAt;
    private long pausedFor;

    @Override
    @Implementation
    protected void setAudioSource(int audioSource) {
        super.setAudioSource(audioSource);
        audioSet = true;
    }

    @Override
    @Implementation
    protected void setVideoSource(int videoSource) {
        super.setVideoSource(videoSource);
        videoSet = true;
    }

    @Override
    @Implementation
    protected void reset() {
        super.reset();
        audioSet = false;
        videoSet = false;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
        pausedAt = 0;
        pausedFor = 0;
    }

    @Implementation
    protected void pause() {
        if (getState() == STATE_RECORDING && pausedAt == 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    @Implementation
    protected void resume() {
        if (pausedAt != 0) {
            pausedFor += SystemClock.elapsedRealtime() - pausedAt;
            pausedAt = 0;
        }
    }

    @Override
    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in an invalid state: " + getState());
        }
        resume();
        long durationMs = SystemClock.elapsedRealtime() - startedAt - pausedFor;
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        try {
            writeMp4(durationMs);
        } catch (IOException e) {
            throw new IllegalStateException("the recording could not be written", e);
        }
    }

    private void writeMp4(long durationMs) throws IOException {
        Movie movie = new Movie();
        if (videoSet) {
            int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
            int width = getVideoWidth() > 0 ? getVideoWidth() : 176;
            int height = getVideoHeight() > 0 ? getVideoHeight() : 144;
            int frames = (int) Math.max(1, Math.round(durationMs * fps / 1000.0));
            movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(h264(width, height, frames)), "eng", 90000, 90000 / fps));
        }
        if (audioSet) {
            int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
            int aacFrames = (int) Math.max(1, Math.round(durationMs * rate / 1024000.0));
            movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(silentAdts(rate, aacFrames))));
        }
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // each track in one chunk (the builder's own fragmenter leaves a track under 2 s without any)
        builder.setFragmenter(track -> new long[] {1});
        Container container = builder.build(movie);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            container.writeContainer(out.getChannel());
        }
    }

    /**
     * An Annex B H.264 stream (baseline): one sequence and picture set, then an intra picture a
     * frame, the first an IDR picture.
     */
    private static byte[] h264(int width, int height, int frames) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bits sps = new Bits();
        sps.u(8, 66);  // profile_idc: baseline
        sps.u(8, 0xC0); // constraint_set0 and constraint_set1
        sps.u(8, 40);  // level_idc
        sps.ue(0);     // seq_parameter_set_id
        sps.ue(0);     // log2_max_frame_num_minus4
        sps.ue(2);     // pic_order_cnt_type: output order is decoding order
        sps.ue(1);     // max_num_ref_frames
        sps.u(1, 0);   // gaps_in_frame_num_value_allowed_flag
        sps.ue(mbWidth - 1);
        sps.ue(mbHeight - 1);
        sps.u(1, 1);   // frame_mbs_only_flag
        sps.u(1, 1);   // direct_8x8_inference_flag
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        sps.u(1, crop ? 1 : 0);
        if (crop) {    // in 4:2:0 crop units of two
            sps.ue(0);
            sps.ue((mbWidth * 16 - width) / 2);
            sps.ue(0);
            sps.ue((mbHeight * 16 - height) / 2);
        }
        sps.u(1, 0);   // vui_parameters_present_flag
        nal(out, 0x67, sps.rbsp());

        Bits pps = new Bits();
        pps.ue(0);     // pic_parameter_set_id
        pps.ue(0);     // seq_parameter_set_id
        pps.u(1, 0);   // entropy_coding_mode_flag: CAVLC
        pps.u(1, 0);   // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0);     // num_slice_groups_minus1
        pps.ue(0);     // num_ref_idx_l0_default_active_minus1
        pps.ue(0);     // num_ref_idx_l1_default_active_minus1
        pps.u(1, 0);   // weighted_pred_flag
        pps.u(2, 0);   // weighted_bipred_idc
        pps.se(0);     // pic_init_qp_minus26
        pps.se(0);     // pic_init_qs_minus26
        pps.se(0);     // chroma_qp_index_offset
        pps.u(1, 1);   // deblocking_filter_control_present_flag
        pps.u(1, 0);   // constrained_intra_pred_flag
        pps.u(1, 0);   // redundant_pic_cnt_present_flag
        nal(out, 0x68, pps.rbsp());

        for (int frame = 0; frame < frames; frame++) {
            boolean idr = frame == 0;
            Bits slice = new Bits();
            slice.ue(0);          // first_mb_in_slice
            slice.ue(7);          // slice_type: I, all slices of the picture
            slice.ue(0);          // pic_parameter_set_id
            slice.u(4, frame % 16); // frame_num
            if (idr) {
                slice.ue(0);      // idr_pic_id
                slice.u(1, 0);    // no_output_of_prior_pics_flag
                slice.u(1, 0);    // long_term_reference_flag
            } else {
                slice.u(1, 0);    // adaptive_ref_pic_marking_mode_flag: sliding window
            }
            slice.se(0);          // slice_qp_delta
            slice.ue(1);          // disable_deblocking_filter_idc
            for (int mb = 0; mb < mbWidth * mbHeight; mb++) {
                slice.ue(3);      // mb_type I_16x16_2_0_0: DC prediction, no coded residual
                slice.ue(0);      // intra_chroma_pred_mode: DC
                slice.se(0);      // mb_qp_delta
                slice.u(1, 1);    // coeff_token of the luma DC block: no coefficients
            }
            nal(out, idr ? 0x65 : 0x61, slice.rbsp());
        }
        return out.toByteArray();
    }

    /** A NAL unit with its start code, the emulation prevention bytes put in. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** An ADTS stream of AAC-LC mono frames, each a raw data block holding a silent channel. */
    private static byte[] silentAdts(int rate, int frames) {
        Integer index = AACTrackImpl.samplingFrequencyIndexMap.get(rate);
        int frequencyIndex = index != null ? index : 11;
        // single channel element: tag 0, global gain 0, one long window, no bands, no tools; end
        byte[] block = {0x00, 0x00, 0x00, 0x07};
        int length = 7 + block.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            Bits header = new Bits();
            header.u(12, 0xFFF); // syncword
            header.u(1, 0);      // MPEG-4
            header.u(2, 0);      // layer
            header.u(1, 1);      // protection_absent
            header.u(2, 1);      // profile: AAC LC
            header.u(4, frequencyIndex);
            header.u(1, 0);      // private_bit
            header.u(3, 1);      // channel_configuration: mono
            header.u(4, 0);      // original_copy, home, copyright id bit and start
            header.u(13, length);
            header.u(11, 0x7FF); // buffer fullness: variable rate
            header.u(2, 0);      // one raw data block
            out.write(header.bytes(), 0, 7);
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    /** A bit writer with the exp-Golomb codes of H.264. */
    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            u(length - 1, 0);
            u(length, code);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /** The bits with the stop bit and the alignment after them. */
        byte[] rbsp() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return bytes.toByteArray();
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
