// Stand-in for the platform: stored metadata of an entity or a form.
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
