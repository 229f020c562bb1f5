/*
 * Spring Data JPA CRUD repository for Event entities with Long ids.
 */
package uni.bc.planner.db.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import uni.bc.planner.db.model.Event;

public interface EventRepository extends JpaRepository<Event, Long> {
}
