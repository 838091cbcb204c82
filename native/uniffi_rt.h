/*
 * The UniFFI runtime ABI shared by the app's native libraries (contract version 30): buffers,
 * call status and the big-endian readers and writers that lift and lower arguments.
 */
#ifndef UNIFFI_RT_H
#define UNIFFI_RT_H

#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sodium.h>

typedef struct RustBuffer {
    uint64_t capacity;
    uint64_t len;
    uint8_t *data;
} RustBuffer;

typedef struct ForeignBytes {
    int32_t len;
    const uint8_t *data;
} ForeignBytes;

typedef struct RustCallStatus {
    int8_t code;
    RustBuffer error_buf;
} RustCallStatus;

#define UNIFFI_CALL_SUCCESS 0
#define UNIFFI_CALL_ERROR 1
#define UNIFFI_CALL_PANIC 2
#define UNIFFI_CONTRACT_VERSION 30

/* A buffer of len bytes; data is never NULL, even when len is 0. */
static inline RustBuffer rb_alloc(uint64_t len) {
    RustBuffer b;
    b.capacity = len ? len : 1;
    b.len = len;
    b.data = calloc(1, (size_t) b.capacity);
    return b;
}

static inline void rb_free(RustBuffer b) {
    if (b.data) {
        sodium_memzero(b.data, (size_t) b.capacity);
        free(b.data);
    }
}

static inline RustBuffer rb_from_bytes(const uint8_t *p, uint64_t len) {
    RustBuffer b = rb_alloc(len);
    if (len) memcpy(b.data, p, (size_t) len);
    return b;
}

/* The buffer with room for additional more bytes: the same one, or a copy (the old one freed). */
static inline RustBuffer rb_reserve(RustBuffer b, uint64_t additional) {
    if (b.capacity - b.len >= additional) return b;
    RustBuffer n = rb_alloc(b.len + additional);
    n.len = b.len;
    if (b.len) memcpy(n.data, b.data, (size_t) b.len);
    rb_free(b);
    return n;
}

/* A growable writer for lowering results into a RustBuffer. */
typedef struct RbWriter {
    RustBuffer buf;
} RbWriter;

static inline void rbw_init(RbWriter *w) { w->buf = rb_alloc(64); w->buf.len = 0; }

static inline void rbw_put(RbWriter *w, const void *p, size_t n) {
    if (w->buf.capacity - w->buf.len < n) w->buf = rb_reserve(w->buf, n > w->buf.capacity ? n : w->buf.capacity);
    if (n) memcpy(w->buf.data + w->buf.len, p, n);
    w->buf.len += n;
}

static inline void rbw_i8(RbWriter *w, int8_t v) { rbw_put(w, &v, 1); }

static inline void rbw_u32(RbWriter *w, uint32_t v) {
    uint8_t b[4] = { (uint8_t) (v >> 24), (uint8_t) (v >> 16), (uint8_t) (v >> 8), (uint8_t) v };
    rbw_put(w, b, 4);
}

static inline void rbw_u64(RbWriter *w, uint64_t v) {
    rbw_u32(w, (uint32_t) (v >> 32));
    rbw_u32(w, (uint32_t) v);
}

/* A String inside a buffer: i32 length then UTF-8 bytes. */
static inline void rbw_str(RbWriter *w, const char *s) {
    size_t n = strlen(s);
    rbw_u32(w, (uint32_t) n);
    rbw_put(w, s, n);
}

/* A ByteArray inside a buffer: i32 length then bytes. */
static inline void rbw_bytes(RbWriter *w, const uint8_t *p, size_t n) {
    rbw_u32(w, (uint32_t) n);
    rbw_put(w, p, n);
}

/* A reader over an argument buffer; ok drops to 0 on any short read. */
typedef struct RbReader {
    const uint8_t *p;
    uint64_t len;
    uint64_t pos;
    int ok;
} RbReader;

static inline void rbr_init(RbReader *r, RustBuffer b) { r->p = b.data; r->len = b.len; r->pos = 0; r->ok = 1; }

static inline const uint8_t *rbr_take(RbReader *r, uint64_t n) {
    if (!r->ok || r->len - r->pos < n) { r->ok = 0; return NULL; }
    const uint8_t *q = r->p + r->pos;
    r->pos += n;
    return q;
}

static inline int8_t rbr_i8(RbReader *r) { const uint8_t *q = rbr_take(r, 1); return q ? (int8_t) q[0] : 0; }

static inline uint32_t rbr_u32(RbReader *r) {
    const uint8_t *q = rbr_take(r, 4);
    return q ? ((uint32_t) q[0] << 24) | ((uint32_t) q[1] << 16) | ((uint32_t) q[2] << 8) | q[3] : 0;
}

static inline uint64_t rbr_u64(RbReader *r) { uint64_t hi = rbr_u32(r); return (hi << 32) | rbr_u32(r); }

/* A String or ByteArray inside a buffer, copied out NUL-terminated; free with free(). */
static inline uint8_t *rbr_bytes(RbReader *r, size_t *out_len) {
    uint32_t n = rbr_u32(r);
    const uint8_t *q = rbr_take(r, n);
    if (!q) return NULL;
    uint8_t *d = malloc((size_t) n + 1);
    memcpy(d, q, n);
    d[n] = 0;
    if (out_len) *out_len = n;
    return d;
}

/* A top-level String argument (raw UTF-8, no prefix) copied out NUL-terminated; the buffer is freed. */
static inline char *rb_take_string(RustBuffer b) {
    char *s = malloc((size_t) b.len + 1);
    if (b.len) memcpy(s, b.data, (size_t) b.len);
    s[b.len] = 0;
    rb_free(b);
    return s;
}

/* A top-level String result: raw UTF-8, no prefix. */
static inline RustBuffer rb_string(const char *s) { return rb_from_bytes((const uint8_t *) s, strlen(s)); }

/* Frees a NUL-terminated secret after zeroing it. */
static inline void free_secret(void *p, size_t n) {
    if (p) { sodium_memzero(p, n); free(p); }
}

/* A declared error: code 1, error_buf = i32 variant (from 1) + message string. */
static inline void set_error(RustCallStatus *st, uint32_t variant, const char *message) {
    RbWriter w;
    rbw_init(&w);
    rbw_u32(&w, variant);
    rbw_str(&w, message);
    st->code = UNIFFI_CALL_ERROR;
    st->error_buf = w.buf;
}

/* An unexpected failure: code 2 with a message string buffer. */
static inline void set_panic(RustCallStatus *st, const char *message) {
    st->code = UNIFFI_CALL_PANIC;
    st->error_buf = rb_string(message);
}

/* Defines the contract version and rustbuffer entry points every UniFFI library exports. */
#define UNIFFI_RUNTIME_SYMBOLS(NS) \
    uint32_t ffi_##NS##_uniffi_contract_version(void) { return UNIFFI_CONTRACT_VERSION; } \
    RustBuffer ffi_##NS##_rustbuffer_alloc(uint64_t size, RustCallStatus *st) { (void) st; return rb_alloc(size); } \
    RustBuffer ffi_##NS##_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *st) { \
        (void) st; return rb_from_bytes(bytes.data, bytes.len > 0 ? (uint64_t) bytes.len : 0); } \
    void ffi_##NS##_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void) st; rb_free(b); } \
    RustBuffer ffi_##NS##_rustbuffer_reserve(RustBuffer b, uint64_t additional, RustCallStatus *st) { \
        (void) st; return rb_reserve(b, additional); }

typedef void (*UniffiRustFutureContinuationCallback)(uint64_t data, int8_t poll_result);

/* The four rust_future calls of one return type; the libraries make no futures, so they are inert. */
#define UNIFFI_RUST_FUTURE(NS, T, TYPE, ZERO) \
    void ffi_##NS##_rust_future_poll_##T(uint64_t h, UniffiRustFutureContinuationCallback cb, uint64_t data) { \
        (void) h; (void) cb; (void) data; } \
    void ffi_##NS##_rust_future_cancel_##T(uint64_t h) { (void) h; } \
    void ffi_##NS##_rust_future_free_##T(uint64_t h) { (void) h; } \
    TYPE ffi_##NS##_rust_future_complete_##T(uint64_t h, RustCallStatus *st) { (void) h; (void) st; return ZERO; }

/* Every rust_future entry point the bindings declare; return types as the Kotlin side reads them. */
#define UNIFFI_RUST_FUTURE_SYMBOLS(NS) \
    UNIFFI_RUST_FUTURE(NS, u8, uint32_t, 0) UNIFFI_RUST_FUTURE(NS, i8, int8_t, 0) \
    UNIFFI_RUST_FUTURE(NS, u16, uint32_t, 0) UNIFFI_RUST_FUTURE(NS, i16, int16_t, 0) \
    UNIFFI_RUST_FUTURE(NS, u32, uint32_t, 0) UNIFFI_RUST_FUTURE(NS, i32, int32_t, 0) \
    UNIFFI_RUST_FUTURE(NS, u64, uint64_t, 0) UNIFFI_RUST_FUTURE(NS, i64, int64_t, 0) \
    UNIFFI_RUST_FUTURE(NS, f32, float, 0) UNIFFI_RUST_FUTURE(NS, f64, double, 0) \
    UNIFFI_RUST_FUTURE(NS, rust_buffer, RustBuffer, rb_alloc(0)) \
    void ffi_##NS##_rust_future_poll_void(uint64_t h, UniffiRustFutureContinuationCallback cb, uint64_t data) { \
        (void) h; (void) cb; (void) data; } \
    void ffi_##NS##_rust_future_cancel_void(uint64_t h) { (void) h; } \
    void ffi_##NS##_rust_future_free_void(uint64_t h) { (void) h; } \
    void ffi_##NS##_rust_future_complete_void(uint64_t h, RustCallStatus *st) { (void) h; (void) st; }
#endif
