/*
 * Spring Data JPA CRUD repository for ObjectInfo entities with Long ids.
 */
package uni.bc.planner.db.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import uni.bc.planner.db.model.ObjectInfo;

public interface ObjectInfoRepository extends JpaRepository<ObjectInfo, Long> {
}
